// Replaces the vim binding's cluster PlacementAction data object: where DRS places a VM.
package com.vmware.vim.binding.vim.cluster;

import com.vmware.vim.binding.vim.vm.RelocateSpec;

public class PlacementAction extends Action {
   private static final long serialVersionUID = 1L;

   private RelocateSpec relocateSpec;

   public RelocateSpec getRelocateSpec() {
      return relocateSpec;
   }

   public void setRelocateSpec(RelocateSpec relocateSpec) {
      this.relocateSpec = relocateSpec;
   }

   @Override
   public String toString() {
      return "PlacementAction[relocateSpec=" + relocateSpec + "]";
   }
}
