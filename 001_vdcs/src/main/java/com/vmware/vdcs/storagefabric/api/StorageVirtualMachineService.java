package com.vmware.vdcs.storagefabric.api;

import com.vmware.vdcs.api.FabricPlacementSpecPopulator;
import com.vmware.vdcs.placement.api.FabricData;
import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.vm.ConfigSpec;

import java.net.URI;
import java.util.concurrent.Future;

/**
 * Service to access vCenter to get vm Info.
 *
 */
public interface StorageVirtualMachineService extends FabricPlacementSpecPopulator {

   /**
    * 
    * @param vmMoRefId vmMoRefId is a placeholder for the MoRef of the VC VM object, stored with the VDCS VM
    *        inventory objects.
    * @return Future of ProfileConfigInfo
    *         <p>
    *         When the future is complete, you will get the Profile information
    */
   Future<ProfileConfigInfo> getProfileConfigInfo(URI vmMoRefId);

   /**
    * 
    * @param vmMoRefId vmMoRefId is a placeholder for the MoRef of the VC VM object, stored with the VDCS VM
    *        inventory objects.
    * @return Future of StorageProfileComplianceResult
    *         <p>
    *         When the future is complete, you will get the StorageProfile Compliance Result
    */
   Future<StorageProfileComplianceResult> checkCompliance(URI vmMoRefId);

   /**
    * Populates the storage related properties of the given vm ConfigSpec.
    * 
    * @param vmMoRefId
    *           vmMoRefId is a placeholder for the MoRef of the VC VM object, stored with the VDCS VM
    *           inventory objects.
    * @return Future of ConfigSpec
    *         When the future is complete, you will get the populated ConfigSpec
    */
   Future<ConfigSpec> populateVimConfigSpec(ConfigSpec vmConfigSpec, URI vmMoRefId,
         PlacementResult placementSpec, FabricData fabricPlacementData);

}
