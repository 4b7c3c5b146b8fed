// Replaces the vim fault DuplicateName: an object of that name already exists.
package com.vmware.vim.binding.vim.fault;

public class DuplicateName extends VimFault {
   private static final long serialVersionUID = 1L;

   public DuplicateName() {
   }

   public DuplicateName(String message) {
      super(message);
   }
}
