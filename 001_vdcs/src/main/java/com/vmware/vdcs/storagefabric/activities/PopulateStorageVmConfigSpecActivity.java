/*
 * Fills a VM config spec's storage with the datastores chosen by placement, then turns disks back
 * into the ISO CD-ROMs they stood in for during placement. The activity runs in a single phase and
 * finishes with the same ConfigSpec instance it was given, modified in place.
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

import java.net.URI;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Populate the config spec with the captured storage fabric data.
 */
@IdempotentActivity
public class PopulateStorageVmConfigSpecActivity extends SimpleActivity<ConfigSpec> implements
      SimpleActivityValidator {

   private static final PopulateStorageVmConfigSpecActivity PHASES = Phases
         .of(PopulateStorageVmConfigSpecActivity.class);

   @Autowired
   @Qualifier("sfVimUtil")
   SFVimUtil sfVimUtil;

   URI hubUri;
   FabricData fabricData;
   ConfigSpec configSpec;
   PlacementResult placementResult;

   public PopulateStorageVmConfigSpecActivity() {
   }

   public PopulateStorageVmConfigSpecActivity(ConfigSpec configSpec, URI hubUri,
         PlacementResult placementResult, FabricData fabricData) {
      // Both the activity id and the entity id are random UUIDs, since this activity is not tied
      // to a VM URI.
      super(UUID.randomUUID().toString(), UUID.randomUUID().toString());
      this.hubUri = hubUri;
      this.configSpec = configSpec;
      this.placementResult = placementResult;

      // The field is left null when no fabric data is given; the restore step below then receives
      // null.
      if(fabricData != null) {
         this.fabricData = fabricData;
      }
   }

   @Override
   public Phase phaseBegin() {
      return PHASES.phasePopulateDataStore();
   }

   public Phase phasePopulateDataStore() {
      // Updates configSpec in place before the CD-ROM restore, which reads the same device change
      // array.
      sfVimUtil.populateConfigSpecDataStore(placementResult, this.configSpec);

      // Attach ISO file to CDROM
      HashMap<Integer, VirtualCdrom> diskToIsoCdRomMap = (HashMap<Integer, VirtualCdrom>)
            SFVimSpecUtil.getFabricData(fabricData, SFVimSpecUtil.SfFabricDataType.PLACEMENT_DISK_ISOCDROM_MAP.name());
      // Uses the disk-to-CD-ROM map that PopulateStorageVmPlacementSpecActivity stored in the
      // fabric data under PLACEMENT_DISK_ISOCDROM_MAP.
      SFVimSpecUtil.convertDiskToIsoCDRom(configSpec.getDeviceChange(), diskToIsoCdRomMap);

      getLogger().trace("Populated config spec with populated datastores: {0}", this.configSpec);
      return finish(this.configSpec);
   }

   @Override
   public void validate() {
      // Rejects a hub URI whose string form is blank.
      if (StringUtils.isBlank(hubUri.toString())) {
         throw new IllegalArgumentException("Invalid Hub URI. ");
      }
      // The config spec must carry a name, a CPU count and a memory size, or the activity is
      // rejected before it runs.
      if(StringUtils.isBlank(configSpec.getName()) 
            || configSpec.getNumCPUs() == null 
            || configSpec.getMemoryMB() == null) {
         throw new IllegalArgumentException("Invalid ConfigSpec: " + configSpec);
      }
   }
}
