// Replaces the vAPI runtime's ApiProvider: the entry point that invokes a service method.
package com.vmware.vapi.core;

import com.vmware.vapi.data.DataValue;

public interface ApiProvider {
   void invoke(String serviceId, String methodName, DataValue input, ExecutionContext ctx,
         AsyncHandle<MethodResult> asyncHandle);
}
