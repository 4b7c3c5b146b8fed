// Replaces the vim binding's VirtualHardware data object: the devices of a VM.
package com.vmware.vim.binding.vim.vm;

import com.vmware.vim.binding.vim.vm.device.VirtualDevice;

import java.io.Serializable;

public class VirtualHardware implements Serializable {
   private static final long serialVersionUID = 1L;

   private VirtualDevice[] device;

   public VirtualDevice[] getDevice() {
      return device;
   }

   public void setDevice(VirtualDevice[] device) {
      this.device = device;
   }
}
