/*
 * Builds an EventEx from the caller's arguments and posts it asynchronously through the vCenter
 * event manager. postEvent fills in the type id, creation time, user, optional entity references
 * from the EventContext, severity, key/value arguments from createKeyAnyValues, and the target's
 * name, type and id. It then borrows a handle to reach the event manager and, if a task id is
 * given, resolves the task through the task service. Finally it hands a future to postEvent and
 * returns that future to the caller. A null reference in the context, a null severity or a null
 * target leaves the matching event fields unset.
 */
package com.vmware.vdcs.event.impl;

import com.vmware.vdcs.event.EventService;
import com.vmware.vdcs.task.impl.VcTaskService;
import com.vmware.vim.binding.impl.vim.event.ComputeResourceEventArgumentImpl;
import com.vmware.vim.binding.impl.vim.event.DatacenterEventArgumentImpl;
import com.vmware.vim.binding.impl.vim.event.DatastoreEventArgumentImpl;
import com.vmware.vim.binding.impl.vim.event.DvsEventArgumentImpl;
import com.vmware.vim.binding.impl.vim.event.EventExImpl;
import com.vmware.vim.binding.impl.vim.event.HostEventArgumentImpl;
import com.vmware.vim.binding.impl.vim.event.NetworkEventArgumentImpl;
import com.vmware.vim.binding.impl.vim.event.VmEventArgumentImpl;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.event.ComputeResourceEventArgument;
import com.vmware.vim.binding.vim.event.DatacenterEventArgument;
import com.vmware.vim.binding.vim.event.DatastoreEventArgument;
import com.vmware.vim.binding.vim.event.DvsEventArgument;
import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vim.event.EventEx;
import com.vmware.vim.binding.vim.event.EventManager;
import com.vmware.vim.binding.vim.event.HostEventArgument;
import com.vmware.vim.binding.vim.event.NetworkEventArgument;
import com.vmware.vim.binding.vim.event.VmEventArgument;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandleFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;

public class VcEventService implements EventService {

   private static final Logger logger = LoggerHelper.getLogger(VcEventService.class);

   @Autowired
   private VcVimHandleFactory vcVimHandleFactory;

   /**
    * Used only to turn a task id into the TaskInfo attached to the posted event.
    */
   @Autowired
   private VcTaskService vcTaskService;

   @Override
   public Future<Void> postEvent(String eventTypeId, Map<String, Object> eventArgs, String userName, EventContext eventContext, String targetName,
                                 ManagedObjectReference target, Event.EventSeverity severity, String taskId) {
      // Create the EventEx Object
      EventEx event = new EventExImpl();
      event.setEventTypeId(eventTypeId);

      // The creation time is taken locally while the event is built, before the handle is borrowed
      // and the post is sent.
      event.setCreatedTime(Calendar.getInstance());

      event.setUserName(userName);

      // Each non-null reference in the context becomes its own event argument; no display name is
      // given, only the reference.
      if (eventContext != null) {
         if (eventContext.getComputeResourceRef() != null) {
            ComputeResourceEventArgument argument = new ComputeResourceEventArgumentImpl("",
                                                                                         eventContext.getComputeResourceRef());
            event.setComputeResource(argument);
         }

         if (eventContext.getDatacenterRef() != null) {
            DatacenterEventArgument argument = new DatacenterEventArgumentImpl("",
                                                                               eventContext.getDatacenterRef());
            event.setDatacenter(argument);
         }

         if (eventContext.getHostRef() != null) {
            HostEventArgument argument = new HostEventArgumentImpl("",
                                                                   eventContext.getHostRef());
            event.setHost(argument);
         }

         if (eventContext.getNetworkRef() != null) {
            NetworkEventArgument argument = new NetworkEventArgumentImpl("",
                                                                         eventContext.getNetworkRef());
            event.setNet(argument);
         }

         if (eventContext.getDatastoreRef() != null) {
            DatastoreEventArgument argument = new DatastoreEventArgumentImpl("", eventContext.getDatastoreRef());
            event.setDs(argument);
         }

         if (eventContext.getDvsRef() != null) {
            DvsEventArgument argument = new DvsEventArgumentImpl("", eventContext.getDvsRef());
            event.setDvs(argument);
         }

         if (eventContext.getVmRef() != null) {
            VmEventArgument argument = new VmEventArgumentImpl("", eventContext.getVmRef());
            event.setVm(argument);
         }
      }

      // Severity is sent as the enum's string form; null leaves it unset.
      if (severity != null) {
         event.setSeverity(severity.toString());
      }

      // eventArgs must not be null, since isEmpty is called on it; an empty map leaves the
      // arguments unset rather than sending an empty array.
      if (!eventArgs.isEmpty()) {
         event.setArguments(createKeyAnyValues(eventArgs));
      }

      // The object name is set even when target is null, so a name can go with an event that has
      // no object type or id.
      event.setObjectName(targetName);

      if (target != null) {
         // Type and id come from the reference, e.g. type VirtualMachine with value vm-12 gives
         // objectType VirtualMachine and objectId vm-12.
         event.setObjectType(new TypeNameImpl(target.getType()));
         event.setObjectId(target.getValue());
      }

      // Post event on server
      VcVimHandle vcVimHandle = vcVimHandleFactory.borrow();
      ManagedObjectReference eventManagerRef = vcVimHandle.getSvc().getServiceInstanceContent()
            .getEventManager();
      EventManager eventManager = vcVimHandle.getSvc().getClient()
            .createStub(EventManager.class, eventManagerRef);

      logger.trace("Posting event {0}", event);
      TaskInfo taskInfo = null;
      // A missing or unknown task id does not stop the post: the event is sent with a null
      // TaskInfo, and a failed lookup is only logged as a warning.
      if (taskId != null) {
         taskInfo = vcTaskService.getTaskInfo(taskId);
         if (taskInfo == null) {
            logger.warn("Failed to lookup TaskInfo with id {0}", taskId);
         }
      }

      // The future is passed to the asynchronous postEvent call and returned unchanged, so callers
      // wait on it for the server's result or fault; this method returns right after sending.
      BlockingFuture<Void> future = new BlockingFuture<>();
      eventManager.postEvent(event, taskInfo, future);
      return future;
   }

   /**
    * Turns each map entry into one KeyAnyValue with the same key and value, in the map's iteration
    * order; e.g. {count=3, mode=fast} gives a two-element array. The array's runtime type is
    * KeyAnyValueImpl[], which can hold every element because each one is a KeyAnyValueImpl.
    */
   private KeyAnyValue[] createKeyAnyValues(Map<String, Object> eventArgs) {
      Collection<KeyAnyValue> result = new ArrayList<>();
      for (Map.Entry<String, Object> entry : eventArgs.entrySet()) {
         KeyAnyValue value = new KeyAnyValueImpl();
         value.setKey(entry.getKey());
         value.setValue(entry.getValue());
         result.add(value);
      }
      return result.toArray(new KeyAnyValueImpl[0]);
   }

}
