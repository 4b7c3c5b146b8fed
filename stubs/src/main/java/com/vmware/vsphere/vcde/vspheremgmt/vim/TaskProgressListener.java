// Replaces the vcde TaskProgressListener: told about the progress of a vCenter task.
package com.vmware.vsphere.vcde.vspheremgmt.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface TaskProgressListener {
   void progressUpdated(ManagedObjectReference taskRef, int progress);
}
