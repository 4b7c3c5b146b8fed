// Replaces the vim binding's ComputeResourceEventArgument implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.ComputeResourceEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ComputeResourceEventArgumentImpl implements ComputeResourceEventArgument {
   private static final long serialVersionUID = 1L;

   private final String name;
   private final ManagedObjectReference ref;

   public ComputeResourceEventArgumentImpl(String name, ManagedObjectReference ref) {
      this.name = name;
      this.ref = ref;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public ManagedObjectReference getComputeResource() {
      return ref;
   }

   @Override
   public String toString() {
      return ref + (name == null || name.isEmpty() ? "" : "(" + name + ")");
   }
}
