// Replaces the vim fault InsufficientStorageSpace: a datastore lacks the space an operation needs.
package com.vmware.vim.binding.vim.fault;

public class InsufficientStorageSpace extends VimFault {
   private static final long serialVersionUID = 1L;

   public InsufficientStorageSpace() {
   }

   public InsufficientStorageSpace(String message) {
      super(message);
   }
}
