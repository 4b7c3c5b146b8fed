// Replaces the vim binding's VirtualDeviceSpec implementation class.
package com.vmware.vim.binding.impl.vim.vm.device;

import com.vmware.vim.binding.vim.vm.ProfileSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;

import java.util.Arrays;

/**
 * The vim binding's spec also has fileOperation; this stub does not.
 */
public class VirtualDeviceSpecImpl implements VirtualDeviceSpec {
   private static final long serialVersionUID = 1L;

   private Operation operation;
   private VirtualDevice device;
   private ProfileSpec[] profile;

   @Override
   public Operation getOperation() {
      return operation;
   }

   @Override
   public void setOperation(Operation operation) {
      this.operation = operation;
   }

   @Override
   public VirtualDevice getDevice() {
      return device;
   }

   @Override
   public void setDevice(VirtualDevice device) {
      this.device = device;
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
   public String toString() {
      return "VirtualDeviceSpec[operation=" + operation + ", device=" + device + ", profile="
            + Arrays.toString(profile) + "]";
   }
}
