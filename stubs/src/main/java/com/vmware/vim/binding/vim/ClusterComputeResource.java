// Replaces the vim binding's ClusterComputeResource managed object: DRS placement of a VM.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.vmomi.core.Future;

public interface ClusterComputeResource {
   void placeVm(PlacementSpec spec, Future<PlacementResult> cb);
}
