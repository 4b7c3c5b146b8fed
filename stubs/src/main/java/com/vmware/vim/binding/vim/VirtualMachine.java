// Replaces the vim binding's VirtualMachine managed object: the properties the project reads.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.vm.ConfigInfo;
import com.vmware.vim.binding.vim.vm.RuntimeInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface VirtualMachine {
   ManagedObjectReference getResourcePool();

   RuntimeInfo getRuntime();

   ManagedObjectReference[] getDatastore();

   ConfigInfo getConfig();
}
