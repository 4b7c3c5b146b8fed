// Replaces the vim binding's VmEventArgument data object.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface VmEventArgument extends EntityEventArgument {
   ManagedObjectReference getVm();
}
