// Replaces the vmodl binding's TypeName implementation class, equal by name.
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.TypeName;

import java.util.Objects;

public class TypeNameImpl implements TypeName {
   private static final long serialVersionUID = 1L;

   private final String name;

   public TypeNameImpl(String typeName) {
      this.name = typeName;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof TypeName && Objects.equals(name, ((TypeName) o).getName());
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(name);
   }

   @Override
   public String toString() {
      return name;
   }
}
