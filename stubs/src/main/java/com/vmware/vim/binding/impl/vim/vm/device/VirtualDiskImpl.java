// Replaces the vim binding's VirtualDisk implementation class and its FlatVer2BackingInfo implementation.
package com.vmware.vim.binding.impl.vim.vm.device;

import com.vmware.vim.binding.vim.vm.device.VirtualDisk;

/**
 * Keeps only controller key and unit number, while the vSphere VirtualDisk also has capacity
 * fields such as capacityInKB, which this stub lacks.
 */
public class VirtualDiskImpl extends VirtualDeviceImpl implements VirtualDisk {
   private static final long serialVersionUID = 1L;

   private Integer controllerKey;
   private Integer unitNumber;

   @Override
   public Integer getControllerKey() {
      return controllerKey;
   }

   @Override
   public void setControllerKey(Integer controllerKey) {
      this.controllerKey = controllerKey;
   }

   @Override
   public Integer getUnitNumber() {
      return unitNumber;
   }

   @Override
   public void setUnitNumber(Integer unitNumber) {
      this.unitNumber = unitNumber;
   }

   public static class FlatVer2BackingInfoImpl extends FileBackingInfoImpl implements VirtualDisk.FlatVer2BackingInfo {
      private static final long serialVersionUID = 1L;

      private String diskMode;
      private boolean thinProvisioned;

      @Override
      public String getDiskMode() {
         return diskMode;
      }

      @Override
      public void setDiskMode(String diskMode) {
         this.diskMode = diskMode;
      }

      @Override
      public boolean isThinProvisioned() {
         return thinProvisioned;
      }

      @Override
      public void setThinProvisioned(boolean thinProvisioned) {
         this.thinProvisioned = thinProvisioned;
      }

      @Override
      public String toString() {
         return super.toString() + "[diskMode=" + diskMode + ", thinProvisioned=" + thinProvisioned + "]";
      }
   }
}
