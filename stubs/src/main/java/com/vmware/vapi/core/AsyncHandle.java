// Replaces the vAPI runtime's AsyncHandle: receives the outcome of an asynchronous invocation.
package com.vmware.vapi.core;

public interface AsyncHandle<T> {
}
