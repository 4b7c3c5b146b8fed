// Replaces the vmodl fault ManagedObjectNotFound.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

public class ManagedObjectNotFound extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   /**
    * The stub has no obj reference, which the vmodl fault carries.
    */
   public ManagedObjectNotFound(String message) {
      super(message);
   }
}
