package com.vmware.vdcs.event;

import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * This EventService provides service to interact with VC event manager to post an event.
 */
public interface EventService {

   /**
    * Posts an Event on VC.
    *
    * @param eventTypeId Id of the event to be posted
    * @param eventArgs Map of arguments to be attached with event
    * @param userName Name of the user causing the Event.
    * @param eventContext Context of the event
    * @param targetName Name of target for this Event
    * @param target TargetId
    * @param severity event severity level
    * @param taskId id of task initiating for this event
    * @return Future for EventManager.PostEvent
    */
   public Future<Void> postEvent(String eventTypeId, Map<String, Object> eventArgs,
                                 String userName, EventContext eventContext, String targetName,
                                 ManagedObjectReference target, Event.EventSeverity severity,
                                 String taskId);

   /**
    * Optional entity references attached to a posted event. Every field starts null and nothing is
    * validated. Callers set only the entities the event concerns.
    */
   public static class EventContext {

      /**
       * Each non-null reference becomes the matching event argument (computeResource, datacenter,
       * host, net, ds, dvs, vm). A field left null is omitted from the event rather than sent
       * empty.
       */
      private ManagedObjectReference computeResourceRef;
      private ManagedObjectReference datacenterRef;
      private ManagedObjectReference hostRef;
      private ManagedObjectReference networkRef;
      private ManagedObjectReference datastoreRef;
      private ManagedObjectReference dvsRef;
      private ManagedObjectReference vmRef;

      public void setComputeResourceRef(ManagedObjectReference computeResourceRef) {
         this.computeResourceRef = computeResourceRef;
      }

      public ManagedObjectReference getComputeResourceRef() {
         return computeResourceRef;
      }

      public void setDatacenterRef(ManagedObjectReference datacenterRef) {
         this.datacenterRef = datacenterRef;
      }

      public ManagedObjectReference getDatacenterRef() {
         return datacenterRef;
      }

      public void setHostRef(ManagedObjectReference hostRef) {
         this.hostRef = hostRef;
      }

      public ManagedObjectReference getHostRef() {
         return hostRef;
      }

      public void setNetworkRef(ManagedObjectReference networkRef) {
         this.networkRef = networkRef;
      }

      public ManagedObjectReference getNetworkRef() {
         return networkRef;
      }

      /**
       * @param datastoreRef the datastoreRef to set
       */
      public void setDatastoreRef(ManagedObjectReference datastoreRef) {
         this.datastoreRef = datastoreRef;
      }

      /**
       * @return the datastoreRef
       */
      public ManagedObjectReference getDatastoreRef() {
         return datastoreRef;
      }

      /**
       * @param dvsRef the dvsRef to set
       */
      public void setDvsRef(ManagedObjectReference dvsRef) {
         this.dvsRef = dvsRef;
      }

      /**
       * @return the dvsRef
       */
      public ManagedObjectReference getDvsRef() {
         return dvsRef;
      }

      /**
       * @param vmRef the vmRef to set
       */
      public void setVmRef(ManagedObjectReference vmRef) {
         this.vmRef = vmRef;
      }

      /**
       * @return the vmRef
       */
      public ManagedObjectReference getVmRef() {
         return vmRef;
      }
   }
}
