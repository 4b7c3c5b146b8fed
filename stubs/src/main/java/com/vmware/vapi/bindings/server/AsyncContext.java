// Replaces the vAPI server binding's AsyncContext: completes an asynchronous vAPI call.
package com.vmware.vapi.bindings.server;

public interface AsyncContext<T> {
   void setResult(T result);
}
