// Replaces the vim binding's PlacementSpec implementation class.
package com.vmware.vim.binding.impl.vim.cluster;

import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.binding.vim.vm.CloneSpec;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Has no priority, hosts, datastores, storagePods, rules or cloneName, which the vSphere
 * PlacementSpec also defines.
 */
public class PlacementSpecImpl implements PlacementSpec {
   private static final long serialVersionUID = 1L;

   private ManagedObjectReference vm;
   private ConfigSpec configSpec;
   private RelocateSpec relocateSpec;
   private CloneSpec cloneSpec;
   private String placementType;
   private String key;
   private Boolean disallowPrerequisiteMoves;

   @Override
   public ManagedObjectReference getVm() {
      return vm;
   }

   @Override
   public void setVm(ManagedObjectReference vm) {
      this.vm = vm;
   }

   @Override
   public ConfigSpec getConfigSpec() {
      return configSpec;
   }

   @Override
   public void setConfigSpec(ConfigSpec configSpec) {
      this.configSpec = configSpec;
   }

   @Override
   public RelocateSpec getRelocateSpec() {
      return relocateSpec;
   }

   @Override
   public void setRelocateSpec(RelocateSpec relocateSpec) {
      this.relocateSpec = relocateSpec;
   }

   @Override
   public CloneSpec getCloneSpec() {
      return cloneSpec;
   }

   @Override
   public void setCloneSpec(CloneSpec cloneSpec) {
      this.cloneSpec = cloneSpec;
   }

   @Override
   public String getPlacementType() {
      return placementType;
   }

   @Override
   public void setPlacementType(String placementType) {
      this.placementType = placementType;
   }

   @Override
   public String getKey() {
      return key;
   }

   @Override
   public void setKey(String key) {
      this.key = key;
   }

   @Override
   public Boolean getDisallowPrerequisiteMoves() {
      return disallowPrerequisiteMoves;
   }

   @Override
   public void setDisallowPrerequisiteMoves(Boolean disallowPrerequisiteMoves) {
      this.disallowPrerequisiteMoves = disallowPrerequisiteMoves;
   }

   @Override
   public String toString() {
      return "PlacementSpec[placementType=" + placementType + ", key=" + key + ", vm=" + vm + ", configSpec="
            + configSpec + ", relocateSpec=" + relocateSpec + ", cloneSpec=" + cloneSpec
            + ", disallowPrerequisiteMoves=" + disallowPrerequisiteMoves + "]";
   }
}
