// Replaces the vim binding's RelocateSpec implementation class and its DiskLocator implementation.
package com.vmware.vim.binding.impl.vim.vm;

import com.vmware.vim.binding.vim.vm.ProfileSpec;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Arrays;

/**
 * Holds only datastore, host, disk move type, disk locators and device changes, while the vSphere
 * RelocateSpec also has fields such as pool and folder, which this stub cannot set.
 */
public class RelocateSpecImpl implements RelocateSpec {
   private static final long serialVersionUID = 1L;

   private ManagedObjectReference datastore;
   private ManagedObjectReference host;
   private String diskMoveType;
   private DiskLocator[] disk;
   private VirtualDeviceSpec[] deviceChange;

   @Override
   public ManagedObjectReference getDatastore() {
      return datastore;
   }

   @Override
   public void setDatastore(ManagedObjectReference datastore) {
      this.datastore = datastore;
   }

   @Override
   public ManagedObjectReference getHost() {
      return host;
   }

   @Override
   public void setHost(ManagedObjectReference host) {
      this.host = host;
   }

   @Override
   public String getDiskMoveType() {
      return diskMoveType;
   }

   @Override
   public void setDiskMoveType(String diskMoveType) {
      this.diskMoveType = diskMoveType;
   }

   @Override
   public DiskLocator[] getDisk() {
      return disk;
   }

   @Override
   public void setDisk(DiskLocator[] disk) {
      this.disk = disk;
   }

   @Override
   public VirtualDeviceSpec[] getDeviceChange() {
      return deviceChange;
   }

   @Override
   public void setDeviceChange(VirtualDeviceSpec[] deviceChange) {
      this.deviceChange = deviceChange;
   }

   @Override
   public String toString() {
      return "RelocateSpec[datastore=" + datastore + ", host=" + host + ", diskMoveType=" + diskMoveType
            + ", disk=" + Arrays.toString(disk) + ", deviceChange=" + Arrays.toString(deviceChange) + "]";
   }

   public static class DiskLocatorImpl implements RelocateSpec.DiskLocator {
      private static final long serialVersionUID = 1L;

      private int diskId;
      private ManagedObjectReference datastore;
      private ProfileSpec[] profile;
      private VirtualDevice.BackingInfo diskBackingInfo;
      private String diskMoveType;

      @Override
      public int getDiskId() {
         return diskId;
      }

      @Override
      public void setDiskId(int diskId) {
         this.diskId = diskId;
      }

      @Override
      public ManagedObjectReference getDatastore() {
         return datastore;
      }

      @Override
      public void setDatastore(ManagedObjectReference datastore) {
         this.datastore = datastore;
      }

      @Override
      public ProfileSpec[] getProfile() {
         return profile;
      }

      @Override
      public void setProfile(ProfileSpec[] profile) {
         this.profile = profile;
      }

      @Override
      public VirtualDevice.BackingInfo getDiskBackingInfo() {
         return diskBackingInfo;
      }

      @Override
      public void setDiskBackingInfo(VirtualDevice.BackingInfo diskBackingInfo) {
         this.diskBackingInfo = diskBackingInfo;
      }

      @Override
      public String getDiskMoveType() {
         return diskMoveType;
      }

      @Override
      public void setDiskMoveType(String diskMoveType) {
         this.diskMoveType = diskMoveType;
      }

      @Override
      public String toString() {
         return "DiskLocator[diskId=" + diskId + ", datastore=" + datastore + ", profile=" + Arrays.toString(profile)
               + ", diskBackingInfo=" + diskBackingInfo + ", diskMoveType=" + diskMoveType + "]";
      }
   }
}
