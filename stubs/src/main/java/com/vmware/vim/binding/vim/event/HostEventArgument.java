// Replaces the vim binding's HostEventArgument data object.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface HostEventArgument extends EntityEventArgument {
   ManagedObjectReference getHost();
}
