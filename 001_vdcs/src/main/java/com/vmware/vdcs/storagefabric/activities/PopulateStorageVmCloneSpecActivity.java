/*
 * Fills a VM clone spec's relocate location with the datastores chosen by placement, then puts
 * back the ISO CD-ROMs that the placement-spec activity turned into disks. When a config spec is
 * supplied, which validate() treats as a cross-VC clone, it first maps disk keys between that
 * config spec and the clone location, and the datastore step uses that map. The activity runs in a
 * single phase and finishes with the same CloneSpec instance it was given, modified in place.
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
import com.vmware.vim.binding.vim.vm.CloneSpec;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualCdrom;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Populate the clone spec with the captured storage fabric data.
 */
@IdempotentActivity
public class PopulateStorageVmCloneSpecActivity extends SimpleActivity<CloneSpec> implements
      SimpleActivityValidator {

   /**
    * Handle for the phase methods, used to name the phase to run first.
    */
   private static final PopulateStorageVmCloneSpecActivity PHASES = Phases
         .of(PopulateStorageVmCloneSpecActivity.class);

   @Autowired
   @Qualifier("sfVimUtil")
   SFVimUtil sfVimUtil;

   URI hubUri;
   FabricData fabricData;
   ConfigSpec configSpec;
   CloneSpec cloneSpec;
   PlacementResult placementResult;

   public PopulateStorageVmCloneSpecActivity() {
   }

   public PopulateStorageVmCloneSpecActivity(URI vmUri, ConfigSpec configSpec, CloneSpec cloneSpec, URI hubUri,
         PlacementResult placementResult, FabricData fabricData) {
      // The VM URI string becomes the entity id checked in validate(); the first argument is a
      // fresh random id.
      super(UUID.randomUUID().toString(), vmUri.toString());
      this.configSpec = configSpec;
      this.cloneSpec = cloneSpec;
      this.hubUri = hubUri;
      this.fabricData = fabricData;
      this.placementResult = placementResult;
   }

   @Override
   public Phase phaseBegin() {
      return PHASES.phasePopulateDataStore();
   }

   public Phase phasePopulateDataStore() {
      // Stays null for a same-VC clone, and is passed to the datastore step as null in that case.
      Map<Integer, Integer> deviceKeyMap = null;
      if(configSpec != null) {
         deviceKeyMap = SFVimSpecUtil.mappingDiskKeysForCrossVcRelcate(configSpec, cloneSpec.getLocation());
      }
      // Writes datastores into cloneSpec's location in place; this must run before the CD-ROM
      // restore so both work on the same device changes.
      sfVimUtil.populateRelocateSpecDataStore(placementResult, deviceKeyMap, cloneSpec.getLocation());

      // Attach ISO file to CDROM
      HashMap<Integer, VirtualCdrom> diskToIsoCdRomMap = (HashMap<Integer, VirtualCdrom>)
            SFVimSpecUtil.getFabricData(fabricData, SFVimSpecUtil.SfFabricDataType.PLACEMENT_DISK_ISOCDROM_MAP.name());
      // The map was stored in the fabric data by PopulateStorageVmPlacementSpecActivity under the
      // same key, keyed by disk key, so the disks it created are swapped back to their original
      // CD-ROMs.
      SFVimSpecUtil.convertDiskToIsoCDRom(cloneSpec.getLocation().getDeviceChange(), diskToIsoCdRomMap);

      getLogger().debug(" clone spec with populated datastores: {0}", this.cloneSpec);
      return finish(this.cloneSpec);
   }

   @Override
   public void validate() {
      String vmId = this.getEntityId();
      if (StringUtils.isBlank(vmId)) {
         throw new IllegalArgumentException("Invalid VM URI.");
      }
      // hubUri must be set; its string form must not be blank.
      if (StringUtils.isBlank(hubUri.toString())) {
         throw new IllegalArgumentException("Invalid Hub URI.");
      }
      // A config spec is optional here, but when given it needs a name, a CPU count and a memory
      // size.
      if(configSpec != null) {
         if(StringUtils.isBlank(configSpec.getName()) 
               || configSpec.getNumCPUs() == null 
               || configSpec.getMemoryMB() == null) {
            throw new IllegalArgumentException("Invalid ConfigSpec for cross VC VM cloning: " + this.configSpec);
         }
      }

      // The location is required because both the datastore step and the CD-ROM restore read and
      // change it.
      RelocateSpec relocateSpec = cloneSpec.getLocation();
      if (relocateSpec == null) {
         throw new IllegalArgumentException("Invalid location (RelocateSpec) information for VM cloning: "
               + this.cloneSpec);
      }
   }
}
