// Replaces the vim binding's NetworkEventArgument data object.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface NetworkEventArgument extends EntityEventArgument {
   ManagedObjectReference getNetwork();
}
