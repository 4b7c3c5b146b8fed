// Replaces the pbm binding's PBMFault, the base of SPBM faults (unchecked here).
package com.vmware.vim.binding.pbm.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class PBMFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   public PBMFault() {
   }

   public PBMFault(String message) {
      super(message);
   }
}
