// Replaces the vim binding's EntityEventArgument implementation class: a named entity of an event.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.EntityEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * The name is fixed at construction; the binding also has setName.
 */
public abstract class EntityEventArgumentImpl implements EntityEventArgument {
   private static final long serialVersionUID = 1L;

   private final String name;
   protected final ManagedObjectReference ref;

   protected EntityEventArgumentImpl(String name, ManagedObjectReference ref) {
      this.name = name;
      this.ref = ref;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      return ref + (name == null || name.isEmpty() ? "" : "(" + name + ")");
   }
}
