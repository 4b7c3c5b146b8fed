// Replaces the vim binding's DvsEventArgument implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.DvsEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Lacks the binding's setDvs; the reference is fixed at construction.
 */
public class DvsEventArgumentImpl extends EntityEventArgumentImpl implements DvsEventArgument {
   private static final long serialVersionUID = 1L;

   public DvsEventArgumentImpl(String name, ManagedObjectReference ref) {
      super(name, ref);
   }

   @Override
   public ManagedObjectReference getDvs() {
      return ref;
   }
}
