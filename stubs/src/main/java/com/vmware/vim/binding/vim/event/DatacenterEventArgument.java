// Replaces the vim binding's DatacenterEventArgument data object.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface DatacenterEventArgument extends EntityEventArgument {
   ManagedObjectReference getDatacenter();
}
