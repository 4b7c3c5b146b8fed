// Replaces the vim binding's FileInfo implementation class.
package com.vmware.vim.binding.impl.vim.vm;

import com.vmware.vim.binding.vim.vm.FileInfo;

public class FileInfoImpl implements FileInfo {
   private static final long serialVersionUID = 1L;

   private String vmPathName;

   @Override
   public String getVmPathName() {
      return vmPathName;
   }

   @Override
   public void setVmPathName(String vmPathName) {
      this.vmPathName = vmPathName;
   }

   @Override
   public String toString() {
      return "FileInfo[vmPathName=" + vmPathName + "]";
   }
}
