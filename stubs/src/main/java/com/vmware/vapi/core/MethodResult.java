// Replaces the vAPI runtime's MethodResult: the outcome of a service method invocation.
package com.vmware.vapi.core;

public class MethodResult {
}
