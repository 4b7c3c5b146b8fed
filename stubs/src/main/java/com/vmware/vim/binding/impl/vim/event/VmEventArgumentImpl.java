// Replaces the vim binding's VmEventArgument implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.VmEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class VmEventArgumentImpl extends EntityEventArgumentImpl implements VmEventArgument {
   private static final long serialVersionUID = 1L;

   public VmEventArgumentImpl(String name, ManagedObjectReference ref) {
      super(name, ref);
   }

   @Override
   public ManagedObjectReference getVm() {
      return ref;
   }
}
