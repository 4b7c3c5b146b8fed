package com.vmware.vdcs.storagefabric;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Map;

/**
 * Mutable holder for a storage placement outcome: VM home datastore, host, disk move type and a
 * per-disk datastore map. Nothing is set by default, so every getter may return null.
 */
public class SfPlacementResult {
   private ManagedObjectReference vmHomeDatastore;
   private ManagedObjectReference vmHost;
   private String DiskMoveType;
   /**
    * Package-private, so code in this package can read it directly. The setter stores the given
    * map itself, not a copy.
    */
   Map<String, ManagedObjectReference> diskDatastoreMap;

   /**
    * @return the vmHomeDatastore
    */
   public ManagedObjectReference getVmHomeDatastore() {
      return vmHomeDatastore;
   }

   /**
    * @param vmHomeDatastore the vmHomeDatastore to set
    */
   public void setVmHomeDatastore(ManagedObjectReference vmHomeDatastore) {
      this.vmHomeDatastore = vmHomeDatastore;
   }
   /**
    * @return the vmHost
    */
   public ManagedObjectReference getVmHost() {
      return vmHost;
   }

   /**
    * @param vmHost the vmHost to set
    */
   public void setVmHost(ManagedObjectReference vmHost) {
      this.vmHost = vmHost;
   }

   /**
    * @return the diskMoveType
    */
   public String getDiskMoveType() {
      return DiskMoveType;
   }

   /**
    * @param diskMoveType the diskMoveType to set
    */
   public void setDiskMoveType(String diskMoveType) {
      DiskMoveType = diskMoveType;
   }

   /**
    * @return the diskDatastoreMap
    */
   public Map<String, ManagedObjectReference> getDiskDatastoreMap() {
      return diskDatastoreMap;
   }

   /**
    * @param diskDatastoreMap the diskDatastoreMap to set
    */
   public void setDiskDatastoreMap(Map<String, ManagedObjectReference> diskDatastoreMap) {
      this.diskDatastoreMap = diskDatastoreMap;
   }
}
