// Replaces the vim binding's VirtualCdrom data object and its ISO image backing.
package com.vmware.vim.binding.vim.vm.device;

import com.vmware.vim.binding.impl.vim.vm.device.FileBackingInfoImpl;
import com.vmware.vim.binding.impl.vim.vm.device.VirtualDeviceImpl;

public class VirtualCdrom extends VirtualDeviceImpl {
   private static final long serialVersionUID = 1L;

   public static class IsoBackingInfo extends FileBackingInfoImpl {
      private static final long serialVersionUID = 1L;
   }
}
