// Replaces the vim binding's VirtualDeviceSpec data object: a device to add, edit or remove.
package com.vmware.vim.binding.vim.vm.device;

import com.vmware.vim.binding.vim.vm.ProfileSpec;

import java.io.Serializable;

public interface VirtualDeviceSpec extends Serializable {
   enum Operation {
      add, edit, remove
   }

   Operation getOperation();

   void setOperation(Operation operation);

   VirtualDevice getDevice();

   void setDevice(VirtualDevice device);

   ProfileSpec[] getProfile();

   void setProfile(ProfileSpec[] profile);
}
