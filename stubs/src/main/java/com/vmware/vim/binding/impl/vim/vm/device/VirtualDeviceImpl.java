// Replaces the vim binding's VirtualDevice implementation class, the base of the device classes.
package com.vmware.vim.binding.impl.vim.vm.device;

import com.vmware.vim.binding.vim.Description;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;

/**
 * Holds only key, backing and device info; in vSphere every VirtualDevice has controllerKey and
 * unitNumber, but in this stub only VirtualDiskImpl has them.
 */
public abstract class VirtualDeviceImpl implements VirtualDevice {
   private static final long serialVersionUID = 1L;

   private int key;
   private BackingInfo backing;
   private Description deviceInfo;

   @Override
   public int getKey() {
      return key;
   }

   @Override
   public void setKey(int key) {
      this.key = key;
   }

   @Override
   public BackingInfo getBacking() {
      return backing;
   }

   @Override
   public void setBacking(BackingInfo backing) {
      this.backing = backing;
   }

   @Override
   public Description getDeviceInfo() {
      return deviceInfo;
   }

   @Override
   public void setDeviceInfo(Description deviceInfo) {
      this.deviceInfo = deviceInfo;
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + "[key=" + key + ", backing=" + backing + "]";
   }
}
