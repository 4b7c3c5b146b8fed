package com.vmware.vdcs.activation;

import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.DecoratorApiProvider;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vcloud.vlsi.core.internal.impl.VlsiUtil;
import com.vmware.vsphere.vcde.activation.Activation;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * defines Activation ID and Operation ID for every incoming call, if they are
 * missing from the calling context.
 *
 */
public class ActivationFilter extends DecoratorApiProvider {
   private final static Logger logger = LoggerHelper.getLogger(ActivationFilter.class);

   /**
    * Registering the request context here means it is in place before any call passes through this
    * filter, so async responses can log the opId and actId.
    */
   public ActivationFilter(ApiProvider decoratedProvider) {
      super(decoratedProvider);
      // make sure to plug opId and activation IDs into the logger context
      // when responding to asyncService calls
      VlsiUtil.setRequestContext(new ActivationRequestContext());
   }

   public static final String ACTIVATION_ID = "actId";
   public static final String OPERATION_ID = "opId";
   
   private static final String ACTIVATION_SERVICE = "activation_service";
   @Override
   public void invoke(
      final String serviceId,
      final String methodName,
      final DataValue input,
      final ExecutionContext ctx,
      final AsyncHandle<MethodResult> asyncHandle) {
      
      // Matches any service id ending in "activation_service". Such calls pass through untouched:
      // no ids are generated, logged or set on the thread.
      if (serviceId.endsWith(ACTIVATION_SERVICE)) {
         super.invoke(serviceId, methodName, input, ctx, asyncHandle);
         return;
      }
      
      ExecutionContext.ApplicationData applicationData = ctx.retrieveApplicationData();
      
      // Ideally, these will be provided through the ExecutionContext
      // of the method; if not, we will check thread local for them.
      String activationId = null;
      String operationId = null;
      if (applicationData != null) {
         activationId = applicationData.getProperty(ACTIVATION_ID);
         operationId = applicationData.getProperty(OPERATION_ID);
      }
      
      // Fall back to the thread-local ids if the context doesn't carry them.
      if (activationId == null && Activation.getActivationId() != null) {
         activationId = Activation.getActivationId();
      }
      if (operationId == null && Activation.getOperationId() != null) {
         operationId = Activation.getOperationId();
      }

      boolean activationIdServerGenerated = false;
      if (activationId == null) {
         // the activation ID is the task ID. We don't expect the client to
         // provide one. If the client does provide one, we probably want to
         // use that, instead.
         activationId = UUID.randomUUID().toString();
         activationIdServerGenerated = true;
      }
      boolean operationIdServerGenerated = false;
      if (operationId == null) {
         // we don't expect the client to supply an operation ID,
         // but if they do, we will use their value.
         operationId = UUID.randomUUID().toString();
         operationIdServerGenerated = true;
      }
      
      // Update the app data; NOTE: we don't add these ids back to the context,
      // because the app data is immutable.
      Map<String,String> properties = new HashMap<String, String>();
      // Existing properties are copied first so that the two puts below replace any earlier
      // entries under the same keys.
      if (applicationData != null) {
         properties.putAll(applicationData.getAllProperties());
      }
      properties.put(ACTIVATION_ID, activationId);
      properties.put(OPERATION_ID, operationId);
      
      // Only the application data and security context are carried over into the context passed
      // downstream.
      ExecutionContext delegatedCtx = new ExecutionContext(
         new ExecutionContext.ApplicationData(properties),
         ctx.retrieveSecurityContext());
      
      // Set the thread-local activation ID and operation ID, just in case
      // someone down the stack decides to look them up that way.
      final String oldActivationId = Activation.getActivationId();
      final String oldOperationId = Activation.getOperationId();
      Activation.set(activationId, operationId);

      // Logged after Activation.set so that %a and %A in the log layout already show the ids of
      // this call.
      logger.info(
         "method={0} [opId={1}{2}, actId={3}{4}]",
         serviceId + "." + methodName,
         operationId,
         operationIdServerGenerated ? " (server-generated)" : "",
         activationId,
         activationIdServerGenerated ? " (server-generated)" : "");

      try {
         // invoke the method with the additional IDs in context
         // this also makes sure the thread local values are propagated to
         // the operation being invoked.
         this.decoratedProvider.invoke(
            serviceId,
            methodName,
            input,
            delegatedCtx,
            asyncHandle);
      } finally {
         // restore thread local values, because this thread may be used for
         // something else (e.g. if we are running inline with another request)
         Activation.set(oldActivationId, oldOperationId);
      }
   }
}
