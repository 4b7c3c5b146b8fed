package com.vmware.vdcs.storagefabric.util;

import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.commons.lang3.tuple.Pair;

/**
 * This class provides utility to argued SPBM operations
 */
public interface SFVimUtil {

   /**
    * This method return Cluster Rp MoRef to which vm belongs
    * @param vm
    * @return Cluster Rp ManagedObjectReference
    */
   ManagedObjectReference discoverVmClusterRpMoRef(URI vm);

   /**
    * Returns placement result of vm for provided placement spec 
    * @param vm
    * @param spec
    * @return PlacementResult
    */
   Future<PlacementResult> placeVm(URI vm, PlacementSpec spec) throws Exception;

   /**
    * Populates DataStore ManagedObjectReference in provided hash map for virtual device
    * @param isRelocOp
    * @param hostHandle
    * @param clusterComputeResource
    * @param datastoreMap
    * @param disks device array
    * @param idMap
    */
   void populateDiskDataStore(boolean isRelocOp, VcVimHandle hostHandle,
         ManagedObjectReference clusterComputeResource,
         Map<String, ManagedObjectReference> datastoreMap,
         VirtualDeviceSpec[] disks, HashMap<String, ManagedObjectReference> idMap);

   /**
    * This method set a backing info with given datastore moref.
    * @param placementResult
    * @param spec
    * @param datastoreMoId
    */
   void populateConfigSpecDataStore(PlacementResult placementResult,
         ConfigSpec spec, HashMap<String, ManagedObjectReference> datastoreMoId);

   /**
    * Overload without the datastore id map. The three-argument form takes references keyed by
    * string id.
    */
   void populateConfigSpecDataStore(PlacementResult placementResult,
         ConfigSpec spec);    
   /**
    * This method sets a backing info with given datastore moref.
    * @param placementResult
    * @param diskIdMap
    * @param spec
    */
   void populateRelocateSpecDataStore(PlacementResult placementResult,
         Map<Integer, Integer> diskIdMap, RelocateSpec spec);

   /**
    * Populates relocate spec backing info with actual dataStore moref of provided disks
    * @param dsMoRef2Info
    * @param diskMoRefKey2DiskInfo
    * @param placementResult
    * @param diskIdMap
    * @param spec
    */
   void populateRelocateSpecDataStore(
         Map<String, ManagedObjectReference> dsMoRef2Info,
         Map<String, VirtualDisk> diskMoRefKey2DiskInfo,
         PlacementResult placementResult, Map<Integer, Integer> diskIdMap, RelocateSpec spec);

   /**
    * Returns datastore references for the VM keyed by string. This is the same map type as the
    * dsMoRef2Info argument taken by setAdheredDiskDatastores and populateRelocateSpecDataStore.
    */
   public Map<String, ManagedObjectReference> getVmDataStore(URI vm);

   /**
    * The left map holds datastore references and the right map holds VirtualDisk entries, both
    * keyed by string. These match the dsMoRef2Info and diskMoRefKey2DiskInfo arguments of
    * setAdheredDiskDatastores and populateRelocateSpecDataStore, so the result can be passed
    * straight on. isRelocOp has the same name as in populateDiskDataStore.
    */
   public Pair<Map<String, ManagedObjectReference>, Map<String, VirtualDisk>> getVmHostDatastores(
         boolean isRelocOp, URI vm);

   /**
    * Populates vm disk adhered datastore map
    * @param dsMoRef2Info
    * @param diskMoRefKey2DiskInfo
    * @param spec
    * @param adheredDatastoreMoId
    */
   public void setAdheredDiskDatastores(
           Map<String, ManagedObjectReference> dsMoRef2Info,
           Map<String, VirtualDisk> diskMoRefKey2DiskInfo,
           ConfigSpec spec, Map<String, ManagedObjectReference> adheredDatastoreMoId);

   /**
    * Populates vm disk adhered datastore map
    * @param dsMoRef2Info
    * @param diskMoRefKey2DiskInfo
    * @param spec
    * @param adheredDatastoreMoId
    */
   public void setAdheredDiskDatastores(
           Map<String, ManagedObjectReference> dsMoRef2Info,
           Map<String, VirtualDisk> diskMoRefKey2DiskInfo,
           RelocateSpec spec, Map<String, ManagedObjectReference> adheredDatastoreMoId);

}
