package com.vmware.vdcs.api;

import com.vmware.vdcs.placement.api.FabricData;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Interface that the different VDCS fabrics implement, so it can be called from
 * the common place where the entire placement spec structure is available.
 */
public interface FabricPlacementSpecPopulator {
   /**
    * Populates the placement spec using a corresponding fabric-specific populator.
    * @param vmUri VM's URI.
    * @param hubUri VDC's URI.
    * @param fabricDataList List of FabricData instances that might be used while populating
    * the placement spec.
    * @param placementSpec Placement Spec to be populated
    * @return A Future that resolves to the populated Cluster Placement Spec.
    */
   Future<PlacementSpec> populatePlacementSpec(URI vmUri, URI hubUri,
         List<FabricData> fabricDataList, PlacementSpec placementSpec);
}
