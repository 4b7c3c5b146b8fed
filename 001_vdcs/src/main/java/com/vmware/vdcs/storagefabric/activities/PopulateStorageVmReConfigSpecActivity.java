/*
 * Fills a VM reconfigure ConfigSpec with the datastores chosen by placement, as a one-phase
 * idempotent activity whose result is that ConfigSpec. The argument constructor captures the VM
 * URI as the entity id, plus the spec, hub URI, placement result and optional fabric data.
 * phasePopulateDataStore reads two maps out of the fabric data: an adhere map that goes with the
 * placement result to sfVimUtil to set datastores, and a disk-to-CD-ROM map used afterwards to
 * turn disks back into ISO CD-ROMs. validate rejects a blank VM id or hub URI.
 */
package com.vmware.vdcs.storagefabric.activities;

import com.vmware.vcde.common.services.validations.SimpleActivityValidator;
import com.vmware.vcloud.activity.IdempotentActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vdcs.placement.api.FabricData;
import com.vmware.vdcs.storagefabric.util.SFVimSpecUtil;
import com.vmware.vdcs.storagefabric.util.SFVimUtil;
import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualCdrom;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.net.URI;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Sets the reconfigspec with datastores details as per changed storage
 * policies
 */
@IdempotentActivity
public class PopulateStorageVmReConfigSpecActivity extends SimpleActivity<ConfigSpec>
      implements SimpleActivityValidator {

   // Phase constants
   private static final PopulateStorageVmReConfigSpecActivity PHASES =
         Phases.of(PopulateStorageVmReConfigSpecActivity.class);

   @Autowired
   @Qualifier("sfVimUtil")
   SFVimUtil sfVimUtil;

   /**
    * These fields are set only by the argument constructor; hubUri is read only by validate.
    */
   URI hubUri;
   FabricData fabricData;
   ConfigSpec configSpec;
   PlacementResult placementResult;

   public PopulateStorageVmReConfigSpecActivity() {
      // spring book keeping
   }

   public PopulateStorageVmReConfigSpecActivity(URI vmUri, ConfigSpec configSpec, URI hubUri, 
         PlacementResult placementResult, FabricData fabricData) {

      // Each construction gets a fresh random activity id, while the entity id is the VM URI
      // string that validate and logging later rely on.
      super(UUID.randomUUID().toString(), vmUri.toString());
      this.hubUri = hubUri;
      this.configSpec = configSpec;
      this.placementResult = placementResult;
      if (fabricData != null) {
         this.fabricData = fabricData;
      }
}

   @Override
   public Phase phaseBegin() {
      // There is only one phase, so the activity starts and finishes in phasePopulateDataStore.
      return PHASES.phasePopulateDataStore();
   }

   /**
    * Phase: Gets the reconfig spec for the vm as per the storage policy from
    * placement engine
    */
   public Phase phasePopulateDataStore() {

      // This stays null when there is no fabric data or no opaque data, and that null is what
      // populateConfigSpecDataStore then receives.
      HashMap<String, ManagedObjectReference> adhereDiskDsMap = null;

      if (fabricData != null && fabricData.getOpaqueData() != null) {
         // The opaque data must be a HashMap keyed by SfFabricDataType enum names; any other map
         // type fails the cast with ClassCastException.
         @SuppressWarnings("unchecked")
         HashMap<String, Object> fabricDataMap = (HashMap<String, Object>) fabricData
               .getOpaqueData();
         adhereDiskDsMap = (HashMap<String, ManagedObjectReference>) fabricDataMap
               .get(SFVimSpecUtil.SfFabricDataType.PLACEMENT_ADHERE_MAP.name());
      }

      // This runs before the CD-ROM conversion, so the conversion works on the device changes as
      // they stand after datastores are populated.
      sfVimUtil.populateConfigSpecDataStore(placementResult, configSpec, adhereDiskDsMap);

      // This lookup goes through SFVimSpecUtil.getFabricData rather than the inline cast above,
      // and its keys are Integer values, not strings.
      @SuppressWarnings("unchecked")
      HashMap<Integer, VirtualCdrom> diskToIsoCdRomMap = (HashMap<Integer, VirtualCdrom>) SFVimSpecUtil
            .getFabricData(fabricData, SFVimSpecUtil.SfFabricDataType.PLACEMENT_DISK_ISOCDROM_MAP.name());

      // convert to iso cdrom for disk which are converted back to iso cdrom
      // during placement
      SFVimSpecUtil.convertDiskToIsoCDRom(configSpec.getDeviceChange(), diskToIsoCdRomMap);

      getLogger().debug(" config spec with populated datastores: {0}", configSpec);

      // The result is the configSpec field passed in at construction, after the calls above have
      // worked on it.
      return finish(configSpec);
   }

   @Override
   public void validate() {
      // This is the VM URI string given to the constructor.
      String vmId = getEntityId();
      if (StringUtils.isBlank(vmId)) {
         throw new IllegalArgumentException("Invalid VM URI.");
      }
      if (StringUtils.isBlank(hubUri.toString())) {
         throw new IllegalArgumentException("Invalid Hub URI.");
      }

   }

}
