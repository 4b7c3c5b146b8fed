// Replaces the vim binding's EventEx data object: an extension-defined event.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.TypeName;

import java.util.Calendar;

public interface EventEx extends Event {
   String getEventTypeId();

   void setEventTypeId(String eventTypeId);

   Calendar getCreatedTime();

   void setCreatedTime(Calendar createdTime);

   String getUserName();

   void setUserName(String userName);

   ComputeResourceEventArgument getComputeResource();

   void setComputeResource(ComputeResourceEventArgument computeResource);

   DatacenterEventArgument getDatacenter();

   void setDatacenter(DatacenterEventArgument datacenter);

   HostEventArgument getHost();

   void setHost(HostEventArgument host);

   NetworkEventArgument getNet();

   void setNet(NetworkEventArgument net);

   /**
    * The stub gives ds only a setter, while the binding's Event also has getDs.
    */
   void setDs(DatastoreEventArgument ds);

   DvsEventArgument getDvs();

   void setDvs(DvsEventArgument dvs);

   VmEventArgument getVm();

   void setVm(VmEventArgument vm);

   String getSeverity();

   void setSeverity(String severity);

   KeyAnyValue[] getArguments();

   void setArguments(KeyAnyValue[] arguments);

   String getObjectName();

   void setObjectName(String objectName);

   TypeName getObjectType();

   void setObjectType(TypeName objectType);

   String getObjectId();

   void setObjectId(String objectId);
}
