// Replaces the vim binding's VirtualController data object: a bus the disks hang on.
package com.vmware.vim.binding.vim.vm.device;

import com.vmware.vim.binding.impl.vim.vm.device.VirtualDeviceImpl;

public class VirtualController extends VirtualDeviceImpl {
   private static final long serialVersionUID = 1L;

   private int busNumber;

   public int getBusNumber() {
      return busNumber;
   }

   public void setBusNumber(int busNumber) {
      this.busNumber = busNumber;
   }
}
