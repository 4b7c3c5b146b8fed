// Replaces the vim binding's DatacenterEventArgument implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.DatacenterEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Lacks the binding's setDatacenter; the reference is fixed at construction.
 */
public class DatacenterEventArgumentImpl extends EntityEventArgumentImpl implements DatacenterEventArgument {
   private static final long serialVersionUID = 1L;

   public DatacenterEventArgumentImpl(String name, ManagedObjectReference ref) {
      super(name, ref);
   }

   @Override
   public ManagedObjectReference getDatacenter() {
      return ref;
   }
}
