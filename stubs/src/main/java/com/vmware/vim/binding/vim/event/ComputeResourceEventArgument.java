// Replaces the vim binding's ComputeResourceEventArgument data object.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface ComputeResourceEventArgument extends EntityEventArgument {
   ManagedObjectReference getComputeResource();
}
