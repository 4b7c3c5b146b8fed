/*
 * Unchecked storage fabric exception that carries only a message and adds no state of its own.
 */
package com.vmware.vdcs.storagefabric.api;

public class PlacementNoChangeException extends StorageFabricException {

   private static final long serialVersionUID = 1L;

   public PlacementNoChangeException(String message) {
      super(message);
   }
}
