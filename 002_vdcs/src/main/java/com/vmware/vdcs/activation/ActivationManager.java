/*
 * Cancels work for an activation by passing its activation ID to the injected task service as the
 * task ID, then completing the asynchronous call.
 */
package com.vmware.vdcs.activation;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vdcs.task.TaskService;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import org.springframework.beans.factory.annotation.Autowired;

public class ActivationManager {
   private final static Logger logger = LoggerHelper
         .getLogger(ActivationManager.class.getName());
   
   @Autowired
   private TaskService taskService;
   
   public void cancel(
         String activationId,
         AsyncContext<Void> asyncContext) {
      logger.info("Cancel requested for activationId {0}", activationId);
      taskService.cancelTask(activationId);
      
      // The void call is completed only after cancelTask returns, so if cancelTask throws, no
      // result is set here.
      asyncContext.setResult(null);
   }
}
