/*
 * Unchecked storage-profile error; QueryVmProfileInfoActivity wraps PBM faults from SPBM in it,
 * and each constructor passes its arguments unchanged to StorageFabricException.
 */
package com.vmware.vdcs.storagefabric.api;

public class StorageProfileException extends StorageFabricException {

   private static final long serialVersionUID = 1L;

   public StorageProfileException(String message) {
      super(message);
   }

   public StorageProfileException(String message, Throwable cause) {
      super(message, cause);
   }

   public StorageProfileException(Throwable cause) {
      super(cause);
   }

   protected StorageProfileException(String message, Throwable cause, boolean enableSuppression,
         boolean writableStackTrace) {
      super(message, cause, enableSuppression, writableStackTrace);
   }
}
