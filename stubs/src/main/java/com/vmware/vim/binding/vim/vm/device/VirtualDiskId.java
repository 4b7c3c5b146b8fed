// Replaces the vim binding's VirtualDiskId data object: the device key of a VM's disk.
package com.vmware.vim.binding.vim.vm.device;

import java.io.Serializable;

public class VirtualDiskId implements Serializable {
   private static final long serialVersionUID = 1L;

   private int diskId;

   public int getDiskId() {
      return diskId;
   }

   public void setDiskId(int diskId) {
      this.diskId = diskId;
   }

   @Override
   public String toString() {
      return "VirtualDiskId[diskId=" + diskId + "]";
   }
}
