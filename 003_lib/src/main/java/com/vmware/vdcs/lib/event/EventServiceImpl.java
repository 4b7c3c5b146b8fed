/*
 * Implements the event service by logging the event type id at debug level and returning a future
 * that is already complete with a null value.
 */
package com.vmware.vdcs.lib.event;

import com.google.common.util.concurrent.Futures;
import com.vmware.vdcs.event.EventService;
import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.Map;
import java.util.concurrent.Future;

public class EventServiceImpl implements EventService {

   private static final Logger logger =
         LoggerHelper.getLogger(EventServiceImpl.class);

   @Override
   public Future<Void> postEvent(String eventTypeId, Map<String, Object> eventArgs, String userName,
         EventContext eventContext, String targetName, ManagedObjectReference target,
         Event.EventSeverity severity, String taskId) {
      logger.debug("postEvent is invoked with eventTypeId={0}", eventTypeId);
      // Because the future is already done, a caller's get() returns null at once and never blocks
      // or throws.
      return Futures.immediateFuture(null);
   }
}
