// Replaces the vim binding's VirtualMachine ConfigInfo data object: the VM's configured hardware.
package com.vmware.vim.binding.vim.vm;

import java.io.Serializable;

public class ConfigInfo implements Serializable {
   private static final long serialVersionUID = 1L;

   private VirtualHardware hardware;

   public VirtualHardware getHardware() {
      return hardware;
   }

   public void setHardware(VirtualHardware hardware) {
      this.hardware = hardware;
   }
}
