// Replaces the vim binding's HostEventArgument implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.HostEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class HostEventArgumentImpl extends EntityEventArgumentImpl implements HostEventArgument {
   private static final long serialVersionUID = 1L;

   public HostEventArgumentImpl(String name, ManagedObjectReference ref) {
      super(name, ref);
   }

   @Override
   public ManagedObjectReference getHost() {
      return ref;
   }
}
