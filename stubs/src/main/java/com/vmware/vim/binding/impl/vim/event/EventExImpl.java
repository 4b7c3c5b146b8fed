// Replaces the vim binding's EventEx implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.ComputeResourceEventArgument;
import com.vmware.vim.binding.vim.event.DatacenterEventArgument;
import com.vmware.vim.binding.vim.event.DatastoreEventArgument;
import com.vmware.vim.binding.vim.event.DvsEventArgument;
import com.vmware.vim.binding.vim.event.EventEx;
import com.vmware.vim.binding.vim.event.HostEventArgument;
import com.vmware.vim.binding.vim.event.NetworkEventArgument;
import com.vmware.vim.binding.vim.event.VmEventArgument;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.TypeName;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Keeps only these fields; the vSphere EventEx also has key, chainId, message, fault,
 * fullFormattedMessage and changeTag.
 */
public class EventExImpl implements EventEx {
   private static final long serialVersionUID = 1L;

   private String eventTypeId;
   private Calendar createdTime;
   private String userName;
   private ComputeResourceEventArgument computeResource;
   private DatacenterEventArgument datacenter;
   private HostEventArgument host;
   private NetworkEventArgument net;
   private DatastoreEventArgument ds;
   private DvsEventArgument dvs;
   private VmEventArgument vm;
   private String severity;
   private KeyAnyValue[] arguments;
   private String objectName;
   private TypeName objectType;
   private String objectId;

   @Override
   public String getEventTypeId() {
      return eventTypeId;
   }

   @Override
   public void setEventTypeId(String eventTypeId) {
      this.eventTypeId = eventTypeId;
   }

   @Override
   public Calendar getCreatedTime() {
      return createdTime;
   }

   @Override
   public void setCreatedTime(Calendar createdTime) {
      this.createdTime = createdTime;
   }

   @Override
   public String getUserName() {
      return userName;
   }

   @Override
   public void setUserName(String userName) {
      this.userName = userName;
   }

   @Override
   public ComputeResourceEventArgument getComputeResource() {
      return computeResource;
   }

   @Override
   public void setComputeResource(ComputeResourceEventArgument computeResource) {
      this.computeResource = computeResource;
   }

   @Override
   public DatacenterEventArgument getDatacenter() {
      return datacenter;
   }

   @Override
   public void setDatacenter(DatacenterEventArgument datacenter) {
      this.datacenter = datacenter;
   }

   @Override
   public HostEventArgument getHost() {
      return host;
   }

   @Override
   public void setHost(HostEventArgument host) {
      this.host = host;
   }

   @Override
   public NetworkEventArgument getNet() {
      return net;
   }

   @Override
   public void setNet(NetworkEventArgument net) {
      this.net = net;
   }

   /**
    * Unlike the binding, ds has no getter here, so a value set here shows only in toString.
    */
   @Override
   public void setDs(DatastoreEventArgument ds) {
      this.ds = ds;
   }

   @Override
   public DvsEventArgument getDvs() {
      return dvs;
   }

   @Override
   public void setDvs(DvsEventArgument dvs) {
      this.dvs = dvs;
   }

   @Override
   public VmEventArgument getVm() {
      return vm;
   }

   @Override
   public void setVm(VmEventArgument vm) {
      this.vm = vm;
   }

   @Override
   public String getSeverity() {
      return severity;
   }

   @Override
   public void setSeverity(String severity) {
      this.severity = severity;
   }

   @Override
   public KeyAnyValue[] getArguments() {
      return arguments;
   }

   @Override
   public void setArguments(KeyAnyValue[] arguments) {
      this.arguments = arguments;
   }

   @Override
   public String getObjectName() {
      return objectName;
   }

   @Override
   public void setObjectName(String objectName) {
      this.objectName = objectName;
   }

   @Override
   public TypeName getObjectType() {
      return objectType;
   }

   @Override
   public void setObjectType(TypeName objectType) {
      this.objectType = objectType;
   }

   @Override
   public String getObjectId() {
      return objectId;
   }

   @Override
   public void setObjectId(String objectId) {
      this.objectId = objectId;
   }

   @Override
   public String toString() {
      return "EventEx[eventTypeId=" + eventTypeId + ", createdTime="
            + (createdTime == null ? null : createdTime.toInstant()) + ", userName=" + userName
            + ", computeResource=" + computeResource + ", datacenter=" + datacenter + ", host=" + host + ", net="
            + net + ", ds=" + ds + ", dvs=" + dvs + ", vm=" + vm + ", severity=" + severity + ", arguments="
            + Arrays.toString(arguments) + ", objectName=" + objectName + ", objectType=" + objectType
            + ", objectId=" + objectId + "]";
   }
}
