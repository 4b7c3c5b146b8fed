/*
 * Prepares a cluster placement spec from the storage fabric's opaque data before placement runs.
 * It turns ISO CD-ROM devices into disks and saves the reverse mapping back into the same
 * FabricData, so the later clone-spec and config-spec activities can restore the CD-ROMs. When
 * disks must adhere to given datastores, it reads the VM's current disk datastores and applies
 * them to the config spec. Last, it adds default disk backings and finishes with the same
 * PlacementSpec instance, modified in place.
 */
package com.vmware.vdcs.storagefabric.activities;

import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vdcs.placement.api.FabricData;
import com.vmware.vdcs.storagefabric.util.SFVimSpecUtil;
import com.vmware.vdcs.storagefabric.util.SFVimUtil;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualCdrom;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Populate the placement spec with the captured storage fabric data.
 */

@TransientActivity
public class PopulateStorageVmPlacementSpecActivity extends SimpleActivity<PlacementSpec> {

   @Autowired
   @Qualifier("sfVimUtil")
   SFVimUtil sfVimUtil;

   FabricData fabricData;
   PlacementSpec placementSpec;

   private static final PopulateStorageVmPlacementSpecActivity PHASES = Phases
         .of(PopulateStorageVmPlacementSpecActivity.class);

   public PopulateStorageVmPlacementSpecActivity() {
   }

   public PopulateStorageVmPlacementSpecActivity(URI placementSubjectId,
                                                 PlacementSpec placementSpec,
                                                 FabricData fabricData) {
      // The placement subject URI becomes the entity id, and getEntityIdAsUri() reads it back for
      // the datastore lookup below.
      super(UUID.randomUUID().toString(), placementSubjectId.toString());
      this.placementSpec = placementSpec;
      this.fabricData = fabricData;
   }

   @Override
   public Phase phaseBegin() {
      return PHASES.phaseGetPlacementSpec();
   }

   public Phase phaseGetPlacementSpec() {
      HashMap<Integer, VirtualDisk> isoCdRomDiskMap = null;
      HashMap<String, ManagedObjectReference> adhereDiskDsMap = null;
      // The opaque data is read as a map of type names to values; with no fabric data, both
      // conversion and adherence are skipped.
      if(fabricData != null && fabricData.getOpaqueData() != null) {
         // Get fabric data for this phase
         HashMap<String, Object> fabricDataMap = (HashMap<String, Object>)fabricData.getOpaqueData();
         // Maps CD-ROM device keys to the disks that replace them.
         isoCdRomDiskMap = (HashMap<Integer, VirtualDisk>)
               fabricDataMap.get(SFVimSpecUtil.SfFabricDataType.PLACEMENT_ISOCDROM_DISK_MAP.name());
         adhereDiskDsMap = (HashMap<String, ManagedObjectReference>)
               fabricDataMap.get(SFVimSpecUtil.SfFabricDataType.PLACEMENT_ADHERE_MAP.name());
      }

      // Convert ISO CD-ROMs to disks and keep the disk to CD-ROM map as fabric data for the restore phase
      if(isoCdRomDiskMap != null && !isoCdRomDiskMap.isEmpty()) {
         // Devices come from the config spec when present, otherwise from the clone spec's
         // relocate location; with neither, nothing is converted.
         VirtualDeviceSpec[] deviceSpecs = null;
         // Get device array
         if(placementSpec.getConfigSpec() != null) {
            deviceSpecs = placementSpec.getConfigSpec().getDeviceChange();
         } else if(placementSpec.getCloneSpec() != null) {
            // In the clone-spec case the location is assumed to be set, since its device changes
            // are read directly.
            deviceSpecs = placementSpec.getCloneSpec().getLocation().getDeviceChange();
         }

         if(deviceSpecs != null && deviceSpecs.length != 0) {
            HashMap<Integer, VirtualCdrom> diskToIsoCdRomMap =
                  SFVimSpecUtil.convertIsoCDRomToDisk(deviceSpecs, isoCdRomDiskMap);
            // The map is written into fabricData itself, which the clone-spec and config-spec
            // activities read later under this key; fabricData cannot be null here because the ISO
            // map came from it.
            SFVimSpecUtil.setFabricData(fabricData, SFVimSpecUtil.SfFabricDataType.PLACEMENT_DISK_ISOCDROM_MAP.name(), diskToIsoCdRomMap);
         }
      }

      // Adherence applies only when the opaque data holds a non-empty disk-to-datastore map.
      boolean hasAdhereReq = adhereDiskDsMap != null && !adhereDiskDsMap.isEmpty();
      if(hasAdhereReq) {
         // The left map gives disk names to datastores and the right map gives disk names to
         // disks, both read for the entity VM.
         Pair<Map<String, ManagedObjectReference>, Map<String, VirtualDisk>> vmDiskDatastores = sfVimUtil.getVmHostDatastores(true, getEntityIdAsUri());

         // Adhered datastores are applied only on the config-spec path; a clone-spec placement
         // gets no adherence here.
         if(placementSpec.getConfigSpec() != null) {
            sfVimUtil.setAdheredDiskDatastores(vmDiskDatastores.getLeft(),
                  vmDiskDatastores.getRight(),
                  placementSpec.getConfigSpec(),
                  adhereDiskDsMap);
         }
       }

      //Create default disk backings if needed
      SFVimSpecUtil.setDefaultDiskBackings(placementSpec);
      getLogger().trace(" placement spec with populated default backings: {0}", this.placementSpec);
      // Default backings are added after the CD-ROM conversion, so the disks created from CD-ROMs
      // are already in the spec.
      return finish(this.placementSpec);
   }
}
