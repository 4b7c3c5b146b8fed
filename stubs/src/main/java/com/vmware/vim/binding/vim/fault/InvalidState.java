// Replaces the vim fault InvalidState: an operation is not allowed in the object's current state.
package com.vmware.vim.binding.vim.fault;

public class InvalidState extends VimFault {
   private static final long serialVersionUID = 1L;

   public InvalidState() {
   }

   public InvalidState(String message) {
      super(message);
   }
}
