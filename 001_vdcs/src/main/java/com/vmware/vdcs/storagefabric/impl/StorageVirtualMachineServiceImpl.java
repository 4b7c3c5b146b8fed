/*
 * Exposes storage-fabric VM operations as asynchronous calls. Each public method wraps its
 * arguments in its own activity object, submits it to the shared SimpleActivityExecutor and
 * returns the executor's Future without waiting for it. Profile lookups and compliance checks
 * attach a throttle limit from VdcsThrottleInfoFactory when that bean is present. Config-spec and
 * placement-spec population are submitted without a throttle limit. Placement first narrows the
 * fabric data list to its storage entry.
 */
package com.vmware.vdcs.storagefabric.impl;

import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityExecutor;
import com.vmware.vdcs.placement.api.FabricData;
import com.vmware.vdcs.storagefabric.activities.PopulateComplianceResultActivity;
import com.vmware.vdcs.storagefabric.activities.PopulateStorageVmConfigSpecActivity;
import com.vmware.vdcs.storagefabric.activities.PopulateStorageVmPlacementSpecActivity;
import com.vmware.vdcs.storagefabric.activities.QueryVmProfileInfoActivity;
import com.vmware.vdcs.storagefabric.api.ProfileConfigInfo;
import com.vmware.vdcs.storagefabric.api.StorageProfileComplianceResult;
import com.vmware.vdcs.storagefabric.api.StorageVirtualMachineService;
import com.vmware.vdcs.storagefabric.util.SFVimSpecUtil;
import com.vmware.vdcs.storagefabric.util.SFVimUtil;
import com.vmware.vdcs.storagefabric.util.VdcsThrottleInfoFactory;
import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 
 * This class is used to populate storage configspec in VM creation path
 * 
 */
@Service("storageVirtualMachineService")
public class StorageVirtualMachineServiceImpl implements
      StorageVirtualMachineService {

   @Autowired
   @Qualifier("sfVimUtil")
   SFVimUtil sfVimUtil;

   @Autowired
   private VdcsThrottleInfoFactory throttleFactory;
   
   private static Logger LOG = LoggerHelper.getLogger(StorageVirtualMachineServiceImpl.class
         .getName());
   
   @Autowired
   private SimpleActivityExecutor executor;
   
   /**
    * Query and return profile assocated with Vm 
    */
   @Override
   public Future<ProfileConfigInfo> getProfileConfigInfo(final URI vm) {

      QueryVmProfileInfoActivity activity = new QueryVmProfileInfoActivity(vm);

      // Attach the SPBM_CHECK_VM_PROFILE throttle before submission; per
      // VdcsThrottleInfoFactory.get, the limit comes from configuration or falls back to 5.
      if (throttleFactory != null) {
   	  	activity.setThrottleInfo(throttleFactory
   			 .get(VdcsThrottleInfoFactory.ThrottleGroup.SPBM_CHECK_VM_PROFILE));
      }
      
      // Nothing here waits for the result; the caller must call get() on the returned Future to
      // obtain the ProfileConfigInfo.
      Future<ProfileConfigInfo> future = executor.submit(activity);

      return future;
   }

   /**
    * check vm for profile compliance
    */
   @Override
   public Future<StorageProfileComplianceResult> checkCompliance(final URI vm) {

     // Log messages use {0}-style placeholders, which are filled from the trailing arguments.
     LOG.debug("invoking checkCompliance with vm {0}", vm);

	 PopulateComplianceResultActivity activity = new PopulateComplianceResultActivity(vm);

	 // Compliance checks use their own throttle group, SPBM_CHECK_COMPLIANCE, with its own
	 // configuration key, so their limit is set apart from VM profile queries.
	 if (throttleFactory != null) {
		  activity.setThrottleInfo(throttleFactory
			 .get(VdcsThrottleInfoFactory.ThrottleGroup.SPBM_CHECK_COMPLIANCE));
     }
		   
	 Future<StorageProfileComplianceResult> complianceFuture =executor.submit(activity);

	 return complianceFuture;
   }

   /**
    * Populates storage config spec for vm disks
    * 
    * @param spec
    * @param hubUri
    * @param placementResult
    * @param fabricData
    * @return future of the populated config spec
    */
   @SuppressWarnings("unchecked")
   @Override
   public Future<ConfigSpec> populateVimConfigSpec(ConfigSpec spec, URI hubUri,
         PlacementResult placementResult, FabricData fabricData) {

      LOG.trace("invoking populateVimConfigSpec with input spec={0}, hubUri={1}", spec, hubUri);

      // The activity takes the caller's spec, hub URI, placement result and fabric data, and the
      // Future yields the resulting ConfigSpec; no throttle info is attached on this path.
      PopulateStorageVmConfigSpecActivity activity =
            new PopulateStorageVmConfigSpecActivity(spec, hubUri, placementResult, fabricData);

      Future<ConfigSpec> svmFuture = executor.submit(activity);
      
      return svmFuture;
   }

   @Override
   public Future<PlacementSpec> populatePlacementSpec(URI subject, URI hub, List<FabricData> fabricData, PlacementSpec placementSpec) {
      LOG.trace("invoking populatePlacementSpec for input spec={0}, hubUri={1}",
            placementSpec, hub);
      // Only the STORAGE entry is picked out of the fabric data list and handed to the activity;
      // the other fabrics' data is not passed on.
      FabricData storageFabricData = SFVimSpecUtil.getFabricData(
                                        FabricData.Fabric.STORAGE, fabricData);
      PopulateStorageVmPlacementSpecActivity activity = 
                  new PopulateStorageVmPlacementSpecActivity(
                             subject, placementSpec, storageFabricData);

      Future<PlacementSpec> svmFuture = executor.submit(activity);
      
      return svmFuture;
   }
}
