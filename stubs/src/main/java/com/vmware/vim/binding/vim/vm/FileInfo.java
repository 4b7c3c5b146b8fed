// Replaces the vim binding's VirtualMachine FileInfo data object: where the VM's files live.
package com.vmware.vim.binding.vim.vm;

import java.io.Serializable;

public interface FileInfo extends Serializable {
   String getVmPathName();

   void setVmPathName(String vmPathName);
}
