// Replaces the vim binding's ResourcePool managed object.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface ResourcePool {
   ManagedObjectReference getOwner();
}
