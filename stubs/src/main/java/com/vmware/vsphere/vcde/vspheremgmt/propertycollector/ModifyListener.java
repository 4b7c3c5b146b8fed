// Replaces the vspheremgmt ModifyListener: told when a watched property of a managed object changes.
package com.vmware.vsphere.vcde.vspheremgmt.propertycollector;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;

public interface ModifyListener {
   void objectModified(ManagedObjectReference obj, String propertyPath, Object newValue,
         PropertyCollector.Change.Op op);
}
