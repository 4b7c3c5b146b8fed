/*
 * Unchecked base exception for storage fabric errors, so callers need not declare it; the
 * constructors pass message, cause and the suppression and stack-trace flags straight to
 * RuntimeException.
 */
package com.vmware.vdcs.storagefabric.api;

public class StorageFabricException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public StorageFabricException(String message) {
      super(message);
   }

   public StorageFabricException(String message, Throwable cause) {
      super(message, cause);
   }

   public StorageFabricException(Throwable cause) {
      super(cause);
   }

   protected StorageFabricException(String message, Throwable cause,
         boolean enableSuppression, boolean writableStackTrace) {
      super(message, cause, enableSuppression, writableStackTrace);
   }
}
