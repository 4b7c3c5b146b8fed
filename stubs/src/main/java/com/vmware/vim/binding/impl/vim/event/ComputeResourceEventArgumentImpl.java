// Replaces the vim binding's ComputeResourceEventArgument implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.ComputeResourceEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Lacks the binding's setComputeResource; the reference is fixed at construction.
 */
public class ComputeResourceEventArgumentImpl extends EntityEventArgumentImpl implements ComputeResourceEventArgument {
   private static final long serialVersionUID = 1L;

   public ComputeResourceEventArgumentImpl(String name, ManagedObjectReference ref) {
      super(name, ref);
   }

   @Override
   public ManagedObjectReference getComputeResource() {
      return ref;
   }
}
