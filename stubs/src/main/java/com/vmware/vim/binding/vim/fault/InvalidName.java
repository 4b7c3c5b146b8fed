// Replaces the vim fault InvalidName: a name is not valid.
package com.vmware.vim.binding.vim.fault;

public class InvalidName extends VimFault {
   private static final long serialVersionUID = 1L;

   public InvalidName() {
   }

   public InvalidName(String message) {
      super(message);
   }
}
