// Replaces the vim binding's VirtualMachine RelocateSpec data object and its DiskLocator: where a VM and its disks go.
package com.vmware.vim.binding.vim.vm;

import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.Serializable;

/**
 * No pool or folder is kept here, unlike the vSphere RelocateSpec.
 */
public interface RelocateSpec extends Serializable {
   ManagedObjectReference getDatastore();

   void setDatastore(ManagedObjectReference datastore);

   ManagedObjectReference getHost();

   void setHost(ManagedObjectReference host);

   String getDiskMoveType();

   void setDiskMoveType(String diskMoveType);

   DiskLocator[] getDisk();

   void setDisk(DiskLocator[] disk);

   VirtualDeviceSpec[] getDeviceChange();

   void setDeviceChange(VirtualDeviceSpec[] deviceChange);

   interface DiskLocator extends Serializable {
      int getDiskId();

      void setDiskId(int diskId);

      ManagedObjectReference getDatastore();

      void setDatastore(ManagedObjectReference datastore);

      ProfileSpec[] getProfile();

      void setProfile(ProfileSpec[] profile);

      VirtualDevice.BackingInfo getDiskBackingInfo();

      void setDiskBackingInfo(VirtualDevice.BackingInfo diskBackingInfo);

      String getDiskMoveType();

      void setDiskMoveType(String diskMoveType);
   }
}
