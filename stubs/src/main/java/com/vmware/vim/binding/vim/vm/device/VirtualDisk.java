// Replaces the vim binding's VirtualDisk data object and its FlatVer2BackingInfo.
package com.vmware.vim.binding.vim.vm.device;

public interface VirtualDisk extends VirtualDevice {
   /**
    * The vSphere API puts controllerKey and unitNumber on every VirtualDevice, not only on disks.
    */
   Integer getControllerKey();

   void setControllerKey(Integer controllerKey);

   Integer getUnitNumber();

   void setUnitNumber(Integer unitNumber);

   interface FlatVer2BackingInfo extends VirtualDevice.FileBackingInfo {
      String getDiskMode();

      void setDiskMode(String diskMode);

      boolean isThinProvisioned();

      void setThinProvisioned(boolean thinProvisioned);
   }
}
