/*
 * Carries the thread-local activation and operation IDs from the thread that schedules a simple
 * activity to the thread that runs it. beforeScheduled stores them in the activity's hook state
 * under the enum constant names, and setupThread later reads them back and installs them with
 * Activation.set, so it relies on beforeScheduled having run first for the same activity.
 */
package com.vmware.vdcs.activation;

import com.vmware.vcloud.activity.toolkit.simple.RejectedActivityExecutionException;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityHookAdapter;
import com.vmware.vsphere.vcde.activation.Activation;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.Random;

public class ActivationSimpleActivityHook extends SimpleActivityHookAdapter {
   private final static Logger logger = LoggerHelper
         .getLogger(ActivationSimpleActivityHook.class.getName());
      
   private enum ActivationParameters {
      ACTIVATION_ID,
      OPERATION_ID
   }
   
   private static Random randomNumber = new Random();
   
   @Override
   public <T> void beforeScheduled(SimpleActivity<T> activity)
         throws RejectedActivityExecutionException {
      final String activationId = Activation.getActivationId();
      // A null ID is only logged at debug level, and that hook-state key is left unset.
      if (activationId != null) {
         activity.setHookState(
               ActivationParameters.ACTIVATION_ID.toString(), activationId);
      } else {
         logger.debug(
               "Activation Id unset in thread: {0}",
               activity.getClass().getSimpleName());
      }
      final String operationId = Activation.getOperationId();
      if (operationId != null) {
         // Append a random suffix so that different executions of the
         // same service method get different operation IDs.
         final String newOpId =
            String.format("%s-%02x", operationId, randomNumber.nextInt(255));
         // The suffix is nextInt(255) printed as two hex digits, so it ranges from 00 to fe; for
         // example, an opId of abc with a draw of 26 becomes abc-1a.
         activity.setHookState(
               ActivationParameters.OPERATION_ID.toString(), newOpId);
      } else {
         logger.debug(
               "Operation Id unset in thread: {0}",
               activity.getClass().getSimpleName());
      }
   }
   
   @Override
   public <T> void setupThread(SimpleActivity<T> activity) {
      String activationId = 
            (String)activity.getHookState(
                  ActivationParameters.ACTIVATION_ID.toString());
      String operationId = 
            (String)activity.getHookState(
                  ActivationParameters.OPERATION_ID.toString());
      // The running thread therefore logs the suffixed operation ID, not the exact one the
      // scheduling thread held.
      Activation.set(activationId, operationId);
   }
}
