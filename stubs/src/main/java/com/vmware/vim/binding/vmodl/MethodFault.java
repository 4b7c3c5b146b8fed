// Replaces the vmodl binding's base fault; faults are unchecked here.
package com.vmware.vim.binding.vmodl;

public class MethodFault extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public MethodFault() {
   }

   public MethodFault(String message) {
      super(message);
   }
}
