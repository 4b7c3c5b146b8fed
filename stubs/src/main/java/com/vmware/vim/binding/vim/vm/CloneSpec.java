// Replaces the vim binding's VirtualMachine CloneSpec data object: where a clone goes.
package com.vmware.vim.binding.vim.vm;

import java.io.Serializable;

public class CloneSpec implements Serializable {
   private static final long serialVersionUID = 1L;

   private RelocateSpec location;

   public RelocateSpec getLocation() {
      return location;
   }

   public void setLocation(RelocateSpec location) {
      this.location = location;
   }

   @Override
   public String toString() {
      return "CloneSpec[location=" + location + "]";
   }
}
