// Replaces the vim binding's NetworkEventArgument implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.NetworkEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class NetworkEventArgumentImpl extends EntityEventArgumentImpl implements NetworkEventArgument {
   private static final long serialVersionUID = 1L;

   public NetworkEventArgumentImpl(String name, ManagedObjectReference ref) {
      super(name, ref);
   }

   @Override
   public ManagedObjectReference getNetwork() {
      return ref;
   }
}
