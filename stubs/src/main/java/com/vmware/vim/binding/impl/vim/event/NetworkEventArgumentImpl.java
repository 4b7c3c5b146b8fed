// Replaces the vim binding's NetworkEventArgument implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.NetworkEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class NetworkEventArgumentImpl implements NetworkEventArgument {
   private static final long serialVersionUID = 1L;

   private final String name;
   private final ManagedObjectReference ref;

   public NetworkEventArgumentImpl(String name, ManagedObjectReference ref) {
      this.name = name;
      this.ref = ref;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public ManagedObjectReference getNetwork() {
      return ref;
   }

   @Override
   public String toString() {
      return ref + (name == null || name.isEmpty() ? "" : "(" + name + ")");
   }
}
