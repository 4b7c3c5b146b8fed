// Replaces the vmomi Client: creates stubs of managed objects by type and reference.
package com.vmware.vim.vmomi.client;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface Client {
   <T> T createStub(Class<T> type, ManagedObjectReference ref);
}
