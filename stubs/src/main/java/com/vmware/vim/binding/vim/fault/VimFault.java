// Replaces the vim binding's VimFault, the base of the vim faults (unchecked here).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class VimFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   public VimFault() {
   }

   public VimFault(String message) {
      super(message);
   }
}
