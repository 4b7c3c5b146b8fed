// Replaces the vim fault GenericDrsFault: a DRS fault not covered by a specific fault.
package com.vmware.vim.binding.vim.fault;

public class GenericDrsFault extends VimFault {
   private static final long serialVersionUID = 1L;

   public GenericDrsFault() {
   }

   public GenericDrsFault(String message) {
      super(message);
   }
}
