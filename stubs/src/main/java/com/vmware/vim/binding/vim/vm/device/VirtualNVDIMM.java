// Replaces the vim binding's VirtualNVDIMM data object: a persistent memory device.
package com.vmware.vim.binding.vim.vm.device;

import com.vmware.vim.binding.impl.vim.vm.device.VirtualDeviceImpl;

public class VirtualNVDIMM extends VirtualDeviceImpl {
   private static final long serialVersionUID = 1L;
}
