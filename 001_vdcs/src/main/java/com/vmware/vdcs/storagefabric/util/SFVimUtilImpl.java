/*
 * Looks up a virtual machine's current host, home datastore and per-disk datastores through a
 * borrowed vCenter handle, asks a cluster for a placement, and writes the parsed placement into a
 * ConfigSpec or RelocateSpec. getVmHostDatastores records the VM's current layout in maps keyed by
 * disk key strings, plus the VM_HOME_DATASTORE and VM_HOST enum names. The populate methods parse
 * a PlacementResult through SFVimSpecUtil and copy its datastores into the spec and its disk
 * device specs; the relocate path also builds disk locators. An adhere map pins listed disks, or
 * the VM home, to their current datastores; setAdheredDiskDatastores and compareAndSetVmDiskSpecs
 * add edit specs for pinned or moved disks that the caller's spec lacks. A relocate placement that
 * changes nothing raises PlacementNoChangeException.
 */
package com.vmware.vdcs.storagefabric.util;

import static com.vmware.vdcs.storagefabric.util.SFVimSpecUtil.fillConfigSpec;
import static com.vmware.vdcs.storagefabric.util.SFVimSpecUtil.fillVirtualDiskBacking;

import com.vmware.vdcs.storagefabric.SfPlacementResult;
import com.vmware.vdcs.storagefabric.api.PlacementNoChangeException;
import com.vmware.vdcs.storagefabric.util.SFVimSpecUtil.SfPlacementResultType;
import com.vmware.vim.binding.impl.vim.vm.RelocateSpecImpl.DiskLocatorImpl;
import com.vmware.vim.binding.impl.vim.vm.device.VirtualDeviceSpecImpl;
import com.vmware.vim.binding.vim.ClusterComputeResource;
import com.vmware.vim.binding.vim.Datastore;
import com.vmware.vim.binding.vim.ResourcePool;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.impl.FutureImpl;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandleFactory;
import com.vmware.vsphere.vcde.vspheremgmt.util.IdUtils;
import com.vmware.vsphere.vcde.vspheremgmt.util.PmemUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("sfVimUtil")
public class SFVimUtilImpl implements SFVimUtil {
   private static Logger logger = LoggerHelper.getLogger(SFVimUtilImpl.class.getName());

   /**
    * Every method that talks to vCenter borrows a handle from this factory and closes it in
    * try-with-resources when the call ends.
    */
   @Autowired
   private VcVimHandleFactory vcVimHandleFactory;

   @Override
   @SneakyThrows
   public ManagedObjectReference discoverVmClusterRpMoRef(URI hostUri) {
      try (VcVimHandle vcHandle = getVcHandle()) {
         //Get vm mo
         ManagedObjectReference vmMoRef = IdUtils.getMoRef(hostUri);
         VirtualMachine vm = vcHandle.getInventory().getVm(vmMoRef);
         ManagedObjectReference vmRpMoRef = vm.getResourcePool();
         //Get VM's RP object
         ResourcePool vmRp = vcHandle.getInventory().getResourcePool(vmRpMoRef);
         return vmRp.getOwner();
      }
   }

   @Override
   @SneakyThrows
   public Pair<Map<String, ManagedObjectReference>, Map<String, VirtualDisk>> getVmHostDatastores(boolean getHost, URI hostMoRefURI) {
      Map<String, ManagedObjectReference> vmDiskDatastoreMap = new HashMap<>();
      Map<String, VirtualDisk>  vmDiskMap = new HashMap<>();
      try (VcVimHandle vcHandle = getVcHandle()) {
         //Get vm mo
         ManagedObjectReference vmMOR = IdUtils.getMoRef(hostMoRefURI);
         VirtualMachine vm = vcHandle.getInventory().getVm(vmMOR);

         if (getHost && vm.getRuntime().getHost() != null) {
            vmDiskDatastoreMap.put(SfPlacementResultType.VM_HOST.name(), vm.getRuntime().getHost());
         }
         // VM Home Data store
         vmDiskDatastoreMap.put(SfPlacementResultType.VM_HOME_DATASTORE.name(), vm.getDatastore()[0]);

         // Devices come from the VM's current configuration, so the maps describe where disks are
         // now, not where a placement would put them.
         VirtualDevice[] virtualDevices = vm.getConfig().getHardware().getDevice();
         // map to actual backing data stores
         if (virtualDevices != null && virtualDevices.length > 0) {
            for (VirtualDevice virtualDevice : virtualDevices) {
               if (virtualDevice instanceof VirtualDisk) {
                  VirtualDisk virtualDisk = (VirtualDisk) virtualDevice;
                  VirtualDevice.BackingInfo backingInfo = virtualDisk.getBacking();
                  // Only file-backed disks carry a datastore. Any other disk is missing from both
                  // maps, so later lookups by its key fall back to the home datastore or treat it
                  // as a new disk.
                  if (backingInfo != null && backingInfo instanceof VirtualDevice.FileBackingInfo) {
                     VirtualDevice.FileBackingInfo fileBackingInfo = (VirtualDevice.FileBackingInfo) backingInfo;
                     vmDiskDatastoreMap.put(String.valueOf(virtualDevice.getKey()), fileBackingInfo.getDatastore());
                     vmDiskMap.put(String.valueOf(virtualDevice.getKey()), virtualDisk);
                  }
               }
            }
         }
      }
      return Pair.of(vmDiskDatastoreMap, vmDiskMap);
   }

   @Override
   public Map<String, ManagedObjectReference> getVmDataStore(URI vmURI) {
     // Host is not requested, so the returned map has no VM_HOST entry.
     return getVmHostDatastores(false, vmURI).getLeft();
   }

   /**
    * This is the common method which calls VC to get the placement result
    */
   @Override
   @SneakyThrows
   public Future<PlacementResult> placeVm(URI hubUri, PlacementSpec placeSpec)
           throws Exception {
      //Get the selected cluster MoRef
      try (VcVimHandle vcHandle = vcVimHandleFactory.borrow()) {
         // The hub URI is read as the cluster's managed object reference.
         ManagedObjectReference clusterMoref = IdUtils.getMoRef(hubUri);

         //Get cluster object
         ClusterComputeResource cluster =  vcHandle.getInventory().getCluster(clusterMoref);

         logger.debug("Get the selected cluster for placeVm(): {0}", clusterMoref);

         // The empty future is handed to the asynchronous cluster call, which completes it when
         // vCenter answers. Callers wait on the returned java.util.concurrent.Future for the
         // PlacementResult.
         com.vmware.vim.vmomi.core.Future<PlacementResult> placeResultFuture = new FutureImpl<>();

         cluster.placeVm(placeSpec, placeResultFuture);

         return placeResultFuture;
      }
   }

   /**
    * The caller owns the returned handle and must close it. Each caller here does so in
    * try-with-resources.
    */
   private VcVimHandle getVcHandle() {
      VcVimHandle vcHandle = vcVimHandleFactory.borrow();
      return vcHandle;
   }

   /**
    * Update the DiskBackingSpec's Datastore MoRef
    */
   @Override
   public void populateDiskDataStore(boolean isRelocateSpec, VcVimHandle vcHandle,
                                     ManagedObjectReference vmHomeDsMoref,
                                     Map<String, ManagedObjectReference> datastoreMap,
                                     VirtualDeviceSpec[] deviceChanges,
                                     HashMap<String, ManagedObjectReference> adhereDiskDsMap) {
      // A null map and an empty map both mean that no disk is pinned.
      boolean hasAdhereReq = adhereDiskDsMap != null && !adhereDiskDsMap.isEmpty();
      for (VirtualDeviceSpec deviceSpec : deviceChanges) {
         if (deviceSpec.getDevice() instanceof VirtualDisk) {
            // Disks with a PMem storage profile are skipped, and their backing is left as the
            // caller set it.
            if (!PmemUtil.isPmemProfile(deviceSpec.getProfile())) {
               // Disks are matched to the placement map by their device key as a decimal string,
               // the same keying getVmHostDatastores uses.
               ManagedObjectReference dsMoRef = datastoreMap.get(String.valueOf(deviceSpec.getDevice().getKey()));
               if (dsMoRef == null) {
                  dsMoRef = vmHomeDsMoref;
                  logger.warn("In PopulateDiskDataStore(): data store cannot be found for this disk {0}, use the data store on the VmHome",
                                   deviceSpec.getDevice().getKey());
               }
               // The backing is rewritten only when a datastore is known and the disk is not
               // pinned. Example: with adhere map {"2001": ds-5}, disk 2001 is only logged and
               // keeps its backing, while disk 2000 gets the placement's datastore.
               if (dsMoRef != null && (!hasAdhereReq || !adhereDiskDsMap.containsKey(String.valueOf(deviceSpec.getDevice().getKey())))) {
                  Datastore vmDatastore = vcHandle.getInventory().getDatastore(dsMoRef);
                  // The datastore name is fetched so that fillVirtualDiskBacking can build the
                  // backing from both the reference and the name. isRelocateSpec is passed through
                  // unchanged.
                  fillVirtualDiskBacking(isRelocateSpec, deviceSpec, dsMoRef, vmDatastore.getInfo().getName());
               } else {
                  logger.info("Disk {0}: placement result for the disk datastore {1}, hasAdhereReq = {2} ",
                                   deviceSpec.getDevice().getKey(), dsMoRef, hasAdhereReq);
               }
            }
         }
      }
   }

   @Override
   public void populateConfigSpecDataStore(PlacementResult placementResult, ConfigSpec vmConfigSpec) {
      // Passes no adhere map, so the home datastore and every non-PMem disk take the placement's
      // datastores.
      populateConfigSpecDataStore(placementResult, vmConfigSpec, null);
   }

   @Override
   @SneakyThrows
   public void populateConfigSpecDataStore(PlacementResult placementResult, ConfigSpec vmConfigSpec,
                                       HashMap<String, ManagedObjectReference> adhereDiskDsMap) {
      // A null device key map means the disk keys in the result are used as they come.
      SfPlacementResult sfPlacementResult = SFVimSpecUtil.parsePlacementResult(placementResult, null);
      boolean hasAdhereReq = adhereDiskDsMap != null && !adhereDiskDsMap.isEmpty();
      try (VcVimHandle vcHandle = vcVimHandleFactory.borrow()) {
         //Populate VM config spec only when VM uses default datastore, so NOT populate disk when user disk with different datastore
         ManagedObjectReference dsMo = sfPlacementResult.getVmHomeDatastore();
         // The home datastore goes into the config spec only when the placement names one and the
         // VM home is not pinned through the VM_HOME_DATASTORE key.
         if (dsMo != null && (!hasAdhereReq || !adhereDiskDsMap.containsKey(SfPlacementResultType.VM_HOME_DATASTORE.name()))) {
            Datastore vmDatastore = vcHandle.getInventory().getDatastore(dsMo);
            fillConfigSpec(vmConfigSpec, dsMo, vmDatastore.getName());
         } else {
            logger.info("Placement result for VmHome data store:{0}, hasAdhereReq = {1}", dsMo, hasAdhereReq);
         }

         //Update diskspec datastore
         if (vmConfigSpec.getDeviceChange() != null) {
            // dsMo is passed even when the home datastore was not written, because it is the
            // fallback for disks the placement map leaves out. It may be null, and then those
            // disks are only logged.
            populateDiskDataStore(false, vcHandle, dsMo, sfPlacementResult.getDiskDatastoreMap(),
                                  vmConfigSpec.getDeviceChange(), adhereDiskDsMap);
         }
      }
   }

   @Override
   public void populateRelocateSpecDataStore(PlacementResult placementResult,
                                             Map<Integer, Integer> deviceKeyMap,
                                             RelocateSpec vmRelocateSpec) {
      // Without the VM's current layout, no edit specs are added for missing disks and no
      // no-change check runs.
      populateRelocateSpecDataStore(null, null, placementResult, deviceKeyMap, vmRelocateSpec);
   }

   @Override
   @SneakyThrows
   public void populateRelocateSpecDataStore(Map<String, ManagedObjectReference> vmHostDatastores,
                                             Map<String, VirtualDisk> vmDisks,
                                             PlacementResult placementResult,
                                             Map<Integer, Integer> deviceKeyMap,
                                             RelocateSpec vmRelocateSpec) {
      // deviceKeyMap is handed to the parser together with the result.
      SfPlacementResult sfPlacementResult = SFVimSpecUtil.parsePlacementResult(placementResult, deviceKeyMap);
      // The placement's disk move type fills the spec only when the caller left it blank.
      if (StringUtils.isBlank(vmRelocateSpec.getDiskMoveType())) {
         vmRelocateSpec.setDiskMoveType(sfPlacementResult.getDiskMoveType());
      }

      // With the current layout known, any disk that the placement moves but the spec lacks first
      // gets an edit spec. checkHostDataStoreChanges then throws if the placement changes nothing.
      // When it throws, the spec has already received those added disk specs.
      if (vmHostDatastores != null) {
         // passing inclusive relocate, here the adhered disk's data store may not exists in placement result
         addOnMissingRelocateVmDiskSpecs(false, vmRelocateSpec, sfPlacementResult.getDiskDatastoreMap(), vmHostDatastores, vmDisks);
         checkHostDataStoreChanges(vmHostDatastores, sfPlacementResult);
      }

      //Populate VM relocate spec
      ManagedObjectReference dsMo = sfPlacementResult.getVmHomeDatastore();
      // Set even when the placement has no home datastore, so a null result clears any datastore
      // already in the spec.
      vmRelocateSpec.setDatastore(dsMo);

      ManagedObjectReference hostMo = sfPlacementResult.getVmHost();
      // A host chosen by the caller wins over the placement's host.
      if (hostMo != null && vmRelocateSpec.getHost() == null) {
         vmRelocateSpec.setHost(hostMo);
      }
      // The device changes here may include the edit specs added above, so those disks also get
      // new backings and locators.
      if (vmRelocateSpec.getDeviceChange() != null) {
         //Update diskspec datastore
         try (VcVimHandle vcHandle = vcVimHandleFactory.borrow()) {
            // A null adhere map is passed, so every non-PMem disk in the relocate spec gets its
            // placement datastore.
            populateDiskDataStore(true, vcHandle, dsMo, sfPlacementResult.getDiskDatastoreMap(), vmRelocateSpec.getDeviceChange(), null);
            // Runs after the backing update, so each locator copies the disk's new backing.
            populateDiskLocator(vmRelocateSpec, dsMo, sfPlacementResult.getDiskDatastoreMap());
         }
      }
   }

   @Override
   @SneakyThrows
   public void setAdheredDiskDatastores(Map<String, ManagedObjectReference> vmHostDatastores, Map<String, VirtualDisk> vmDisks,
                                        ConfigSpec vmConfigSpec,
                                        Map<String, ManagedObjectReference> adhereDiskDsMap) {
      boolean hasAdhereReq = adhereDiskDsMap != null && !adhereDiskDsMap.isEmpty();
      if (!hasAdhereReq) {
         return;
      }
      if (vmConfigSpec != null) {
         // The VM home is pinned only when the spec has no VM path name yet, so a caller-set path
         // is never overwritten.
         if (adhereDiskDsMap.containsKey(SfPlacementResultType.VM_HOME_DATASTORE.name()) &&
             (vmConfigSpec.getFiles() == null || vmConfigSpec.getFiles().getVmPathName() == null)) {
            // VM home is adhered to its current data store
            ManagedObjectReference dsMo = vmHostDatastores.get(SfPlacementResultType.VM_HOME_DATASTORE.name());
            // The current home datastore's name is looked up so that fillConfigSpec can write it
            // into the spec's files.
            try (VcVimHandle vcHandle = getVcHandle()) {
               Datastore vmDatastore = vcHandle.getInventory().getDatastore(dsMo);
               fillConfigSpec(vmConfigSpec, dsMo, vmDatastore.getName());
            }
         }
         // With isAdhere true, every pinned disk that exists on the VM and is absent from the spec
         // gets an edit spec, whatever its datastore.
         addOnMissingReconfigVmDiskSpecs(true, vmConfigSpec, adhereDiskDsMap, vmHostDatastores, vmDisks);
      }
   }

   @Override
   public void setAdheredDiskDatastores(Map<String, ManagedObjectReference> vmHostDatastores, Map<String, VirtualDisk> vmDisks,
                                        RelocateSpec vmRelocateSpec, Map<String, ManagedObjectReference> adhereDiskDsMap) {
      boolean hasAdhereReq = adhereDiskDsMap != null && !adhereDiskDsMap.isEmpty();
      if (!hasAdhereReq) {
         return;
      }
      if (vmRelocateSpec != null) {
         // A datastore already in the relocate spec is kept. Otherwise a pinned VM home is set to
         // the datastore it uses now.
         if (adhereDiskDsMap.containsKey(SfPlacementResultType.VM_HOME_DATASTORE.name()) && vmRelocateSpec.getDatastore() == null) {
            // VM home is adhered to its current data store
            ManagedObjectReference dsMo = vmHostDatastores.get(SfPlacementResultType.VM_HOME_DATASTORE.name());
            vmRelocateSpec.setDatastore(dsMo);
         }
         // Pinned disks missing from the spec are added as edit specs carrying their current
         // devices.
         addOnMissingRelocateVmDiskSpecs(true, vmRelocateSpec, adhereDiskDsMap, vmHostDatastores, vmDisks);
      }
   }

   private void addOnMissingReconfigVmDiskSpecs(boolean isAdhere,
                                                ConfigSpec vmConfigSpec,
                                                Map<String, ManagedObjectReference> placementDiskDsMap,
                                                Map<String, ManagedObjectReference> vmHostDatastores,
                                                Map<String, VirtualDisk> vmDisks) {
      // An empty list means nothing was added, and the spec's device changes are left as they
      // were.
      List<VirtualDeviceSpec> specList = compareAndSetVmDiskSpecs(isAdhere, vmConfigSpec.getDeviceChange(), placementDiskDsMap, vmHostDatastores, vmDisks);
      if (specList.size() > 0) {
         vmConfigSpec.setDeviceChange(specList.toArray(new VirtualDeviceSpec[0]));
      }
   }

   /**
    * Returns either an empty list, or the spec's original device changes followed by new edit
    * specs. Example, not adhering: the spec holds disk 2000, the placement map is {"2000": ds-1,
    * "2001": ds-2}, and the VM has {"2001": ds-1}. Key 2000 has no current datastore and is
    * skipped; 2001 is absent from the spec and its value differs, so the result is the original
    * specs plus an edit spec for 2001.
    */
   private List<VirtualDeviceSpec> compareAndSetVmDiskSpecs(boolean isAdhere,
                                                            VirtualDeviceSpec[] vmSpecDeviceChanges,
                                                            Map<String, ManagedObjectReference> placementDiskDsMap,
                                                            Map<String, ManagedObjectReference> vmHostDatastores,
                                                            Map<String, VirtualDisk> vmDisks) {
      // Collects the keys of disks the spec already touches so that they are never added twice.
      HashSet<String> deviceKeys = new HashSet<>();
      if (vmSpecDeviceChanges != null) {
         for (VirtualDeviceSpec deviceSpec : vmSpecDeviceChanges) {
            if (deviceSpec.getDevice() instanceof VirtualDisk) {
               deviceKeys.add(String.valueOf(deviceSpec.getDevice().getKey()));
            }
         }
      }

      List<VirtualDeviceSpec> addedSpecs = new ArrayList<>();
      for (Map.Entry<String, ManagedObjectReference> deviceEntry : placementDiskDsMap.entrySet()) {
         String diskKey = deviceEntry.getKey();
         ManagedObjectReference placementDsMoref = deviceEntry.getValue();
         ManagedObjectReference currentDsMoref = vmHostDatastores.get(diskKey);
         // A key with no current datastore belongs to a disk the VM does not yet have, so there is
         // nothing to edit.
         if (currentDsMoref == null) {
            continue; // this indicate it is a new disk
         }
         // Datastores are compared by the reference's value string. When isAdhere is true, the
         // comparison is skipped and every qualifying key is added.
         if (!deviceKeys.contains(diskKey) &&
             !diskKey.equals(SfPlacementResultType.VM_HOME_DATASTORE.name()) &&
             (isAdhere || !placementDsMoref.getValue().equals(currentDsMoref.getValue()))) {
            // The assert only runs with assertions enabled. Without them a null vmDisks map fails
            // at the next line.
            assert (vmDisks != null);
            VirtualDisk virtualDisk = vmDisks.get(diskKey);
            VirtualDeviceSpec vmDeviceSpec = new VirtualDeviceSpecImpl();
            vmDeviceSpec.setOperation(VirtualDeviceSpec.Operation.edit);
            // The device is the VirtualDisk object taken from vmDisks, which populateDiskDataStore
            // and populateDiskLocator later read.
            vmDeviceSpec.setDevice(virtualDisk);
            addedSpecs.add(vmDeviceSpec);
         }
      }
      List<VirtualDeviceSpec> specList = new ArrayList<>();
      if (addedSpecs.size() > 0) {
         if (vmSpecDeviceChanges != null) {
            for (VirtualDeviceSpec spec : vmSpecDeviceChanges) {
               specList.add(spec);
            }
         }
         specList.addAll(addedSpecs);
      }
      return specList;
   }

   private void addOnMissingRelocateVmDiskSpecs(boolean isAdhere,
                                                RelocateSpec vmRelocateSpec,
                                                Map<String, ManagedObjectReference> placementDiskDsMap,
                                                Map<String, ManagedObjectReference> vmHostDatastores,
                                                Map<String, VirtualDisk> vmDisks) {

      // Same merge as for reconfigure, applied to the relocate spec's device changes.
      List<VirtualDeviceSpec> specList = compareAndSetVmDiskSpecs(isAdhere, vmRelocateSpec.getDeviceChange(), placementDiskDsMap, vmHostDatastores, vmDisks);
      if (specList.size() > 0) {
         vmRelocateSpec.setDeviceChange(specList.toArray(new VirtualDeviceSpec[0]));
      }
   }

   /**
    * Returns as soon as any difference is found and throws PlacementNoChangeException only when
    * the placement matches the VM's current layout. An empty current map always returns. Example:
    * the home and host match, the VM has {"2000": ds-1}, and the placement disk map is {"2000":
    * ds-1}, so it throws. With "2000" to ds-2 it returns.
    */
   private void checkHostDataStoreChanges(Map<String, ManagedObjectReference> vmHostDatastores, SfPlacementResult sfPlacementResult) {
      if (CollectionUtils.isEmpty(vmHostDatastores)) {
         return;
      }
      // null - null will be equal either
      if (!Objects.equals(sfPlacementResult.getVmHomeDatastore(), vmHostDatastores.get(SfPlacementResultType.VM_HOME_DATASTORE.name()))) {
         return;
      }
      // A VM_HOST entry that is absent on either side compares as null and counts as equal.
      if (!Objects.equals(sfPlacementResult.getVmHost(), vmHostDatastores.get(SfPlacementResultType.VM_HOST.name()))) {
         return;
      }

      Map<String, ManagedObjectReference> diskDsMap = sfPlacementResult.getDiskDatastoreMap();
      if (sfPlacementResult.getDiskDatastoreMap() != null) {
         // only return if the disks' data stores in the placement result are all same as on the VM
         for (Map.Entry<String, ManagedObjectReference> vmSetting : vmHostDatastores.entrySet()) {
            // A current disk listed in the placement must map to the same datastore.
            if (diskDsMap.containsKey(vmSetting.getKey())) {
               if (!Objects.equals(diskDsMap.get(vmSetting.getKey()), vmSetting.getValue())) {
                  return;  // data store changed
               }
            } else if (!vmSetting.getKey().equals(SfPlacementResultType.VM_HOST.name()) &&
                       !Objects.equals(sfPlacementResult.getVmHomeDatastore(), vmSetting.getValue())) {
               return;  // some disk changed
            }
         }
      }
      // Reached only when the home datastore, the host and every disk datastore match, or when the
      // placement has no disk map and the home and host match.
      throw new PlacementNoChangeException("No host and data store changes detected for VM relocate placement.");
   }

   /**
    * Builds one locator for each disk device spec, with the device key, profile, datastore and
    * backing, and the spec's disk move type. Disks that the placement map omits use the home
    * datastore. Callers invoke this only when the device changes are not null.
    */
   private void populateDiskLocator(RelocateSpec spec, ManagedObjectReference vmHomeDsMoref,
                                    Map<String, ManagedObjectReference> datastoreMap) {
      List<DiskLocatorImpl> diskLocatorImplList = new ArrayList<>();
      for (VirtualDeviceSpec deviceSpec : spec.getDeviceChange()) {
         if (deviceSpec.getDevice() instanceof VirtualDisk) {
            ManagedObjectReference dsMoRef = datastoreMap.get(String.valueOf(deviceSpec.getDevice().getKey()));
            if (dsMoRef == null) {
               dsMoRef = vmHomeDsMoref;
               logger.warn("In populateDiskLocator(): data store cannot be found for this disk {0}, use the data store on the VmHome",
                                deviceSpec);
            }
            VirtualDisk diskDevice = (VirtualDisk) deviceSpec.getDevice();
            DiskLocatorImpl diskLocatorImpl = new DiskLocatorImpl();
            diskLocatorImpl.setDiskId(diskDevice.getKey());
            diskLocatorImpl.setProfile(deviceSpec.getProfile());
            diskLocatorImpl.setDatastore(dsMoRef);
            diskLocatorImpl.setDiskBackingInfo(diskDevice.getBacking());
            diskLocatorImpl.setDiskMoveType(spec.getDiskMoveType());
            diskLocatorImplList.add(diskLocatorImpl);
         }
      }
      // Replaces any disk locators already in the spec with the new array.
      spec.setDisk(diskLocatorImplList.toArray(new DiskLocatorImpl[0]));
      logger.trace("Populated DiskLocator in RelocateSpec {0}", spec);
   }
}
