// Replaces the vmomi client's VmomiProtocolException: a retryable transport error.
package com.vmware.vim.vmomi.client.exception;

public class VmomiProtocolException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public VmomiProtocolException(String message) {
      super(message);
   }

   public VmomiProtocolException(String message, Throwable cause) {
      super(message, cause);
   }
}
