// Replaces the vim binding's DvsEventArgument data object.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface DvsEventArgument extends EntityEventArgument {
   ManagedObjectReference getDvs();
}
