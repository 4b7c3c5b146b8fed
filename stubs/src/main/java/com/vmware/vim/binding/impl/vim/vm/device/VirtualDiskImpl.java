// Replaces the vim binding's VirtualDisk implementation class and its FlatVer2BackingInfo implementation.
package com.vmware.vim.binding.impl.vim.vm.device;

import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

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

   public static class FlatVer2BackingInfoImpl implements VirtualDisk.FlatVer2BackingInfo {
      private static final long serialVersionUID = 1L;

      private ManagedObjectReference datastore;
      private String fileName;
      private String diskMode;
      private boolean thinProvisioned;

      @Override
      public ManagedObjectReference getDatastore() {
         return datastore;
      }

      @Override
      public void setDatastore(ManagedObjectReference datastore) {
         this.datastore = datastore;
      }

      @Override
      public String getFileName() {
         return fileName;
      }

      @Override
      public void setFileName(String fileName) {
         this.fileName = fileName;
      }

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
         return "FlatVer2BackingInfo[datastore=" + datastore + ", fileName=" + fileName + ", diskMode=" + diskMode
               + ", thinProvisioned=" + thinProvisioned + "]";
      }
   }
}
