// Replaces the vAPI runtime's DecoratorApiProvider: an ApiProvider that forwards to a decorated one.
package com.vmware.vapi.core;

import com.vmware.vapi.data.DataValue;

public class DecoratorApiProvider implements ApiProvider {
   protected final ApiProvider decoratedProvider;

   public DecoratorApiProvider(ApiProvider decoratedProvider) {
      this.decoratedProvider = decoratedProvider;
   }

   @Override
   public void invoke(String serviceId, String methodName, DataValue input, ExecutionContext ctx,
         AsyncHandle<MethodResult> asyncHandle) {
      decoratedProvider.invoke(serviceId, methodName, input, ctx, asyncHandle);
   }
}
