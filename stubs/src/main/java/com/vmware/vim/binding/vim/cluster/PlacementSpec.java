// Replaces the vim binding's cluster PlacementSpec data object: what to ask DRS to place, and how.
package com.vmware.vim.binding.vim.cluster;

import com.vmware.vim.binding.vim.vm.CloneSpec;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.Serializable;

public interface PlacementSpec extends Serializable {
   enum PlacementType {
      create, reconfigure, relocate, clone
   }

   ManagedObjectReference getVm();

   void setVm(ManagedObjectReference vm);

   ConfigSpec getConfigSpec();

   void setConfigSpec(ConfigSpec configSpec);

   RelocateSpec getRelocateSpec();

   void setRelocateSpec(RelocateSpec relocateSpec);

   CloneSpec getCloneSpec();

   void setCloneSpec(CloneSpec cloneSpec);

   String getPlacementType();

   void setPlacementType(String placementType);

   String getKey();

   void setKey(String key);

   Boolean getDisallowPrerequisiteMoves();

   void setDisallowPrerequisiteMoves(Boolean disallowPrerequisiteMoves);
}
