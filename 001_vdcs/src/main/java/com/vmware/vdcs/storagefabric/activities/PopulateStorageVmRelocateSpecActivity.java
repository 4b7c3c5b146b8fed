/*
 * Fills a RelocateSpec with the datastores chosen by placement and finishes with it as the result
 * of a one-phase idempotent activity. A non-null ConfigSpec selects the path that validate's
 * message calls cross VC: disk keys are mapped between the ConfigSpec and the RelocateSpec, and
 * that map goes to sfVimUtil with the placement result. Without a ConfigSpec, the VM's current
 * disk datastores and disks are read through sfVimUtil for the entity URI and passed on instead.
 * validate adds ConfigSpec checks to the VM id and hub URI checks.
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
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.net.URI;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@IdempotentActivity
public class PopulateStorageVmRelocateSpecActivity extends SimpleActivity<RelocateSpec>
      implements SimpleActivityValidator {

   // Phase constants
   private static final PopulateStorageVmRelocateSpecActivity PHASES =
         Phases.of(PopulateStorageVmRelocateSpecActivity.class);

   @Autowired
   @Qualifier("sfVimUtil")
   SFVimUtil sfVimUtil;

   URI hubUri;
   FabricData fabricData;
   ConfigSpec configSpec;
   RelocateSpec relocateSpec;
   PlacementResult placementResult;

   public PopulateStorageVmRelocateSpecActivity() {
      // spring bookkeeping
   }

   public PopulateStorageVmRelocateSpecActivity(URI vmUri, ConfigSpec configSpec, RelocateSpec relocateSpec,
         URI hubUri, PlacementResult placementResult, FabricData fabricData) {
      // The activity id is random, and the entity id is the VM URI, which getEntityIdAsUri reads
      // back in the else branch.
      super(UUID.randomUUID().toString(), vmUri.toString());
      this.configSpec = configSpec;
      this.relocateSpec = relocateSpec;
      this.hubUri = hubUri;
      this.placementResult = placementResult;
      this.fabricData = fabricData;
   }

   @Override
   public Phase phaseBegin() {
      return PHASES.phasePopulateDataStore();
   }

   public Phase phasePopulateDataStore() {

      // The presence of configSpec alone decides which of the two datastore-population paths runs.
      if (configSpec != null) {
         // This builds an Integer-to-Integer key map from the two specs, which stands in for the
         // VM's live disk data on this path.
         Map<Integer, Integer> deviceKeyMap = SFVimSpecUtil.mappingDiskKeysForCrossVcRelcate(
               configSpec, relocateSpec);

         sfVimUtil.populateRelocateSpecDataStore(placementResult, deviceKeyMap, relocateSpec);
      } else {
         // The left map sends String keys to datastore references and the right map sends them to
         // VirtualDisk objects, both read for the VM at the entity URI.
         Pair<Map<String, ManagedObjectReference>, Map<String, VirtualDisk>> vmDiskDatastores = sfVimUtil
               .getVmHostDatastores(true, getEntityIdAsUri());

         // Here the placement result sits in third position and null fills the fourth argument.
         sfVimUtil.populateRelocateSpecDataStore(vmDiskDatastores.getLeft(),
               vmDiskDatastores.getRight(), placementResult, null, relocateSpec);
      }
      getLogger().debug(" relocate spec with populated datastores: {0}", relocateSpec);

      return finish(relocateSpec);
   }

   @Override
   public void validate() {
      String vmId = getEntityId();

      if (StringUtils.isBlank(vmId)) {
         throw new IllegalArgumentException("Invalid VM URI.");
      }
      if (StringUtils.isBlank(hubUri.toString())) {
         throw new IllegalArgumentException("Invalid Hub URI.");
      }
      // These checks apply only when a ConfigSpec is given: for example, one with a name and CPU
      // count but null memoryMB is rejected, while the path without a ConfigSpec skips them.
      if (configSpec != null && (StringUtils.isBlank(configSpec.getName())
            || configSpec.getNumCPUs() == null || configSpec.getMemoryMB() == null)) {
         throw new IllegalArgumentException(
               "Invalid ConfigSpec for cross VC VM relocate: " + configSpec);
      }
   }
}
