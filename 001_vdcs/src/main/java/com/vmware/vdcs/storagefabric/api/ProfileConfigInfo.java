/*
 * Serializable holder for the storage policy profiles associated with a VM and with each of its
 * devices, filled in by QueryVmProfileInfoActivity. It keeps the VM reference, the VM-level
 * profile ids and default-policy flag, and one DeviceProfileInfo per device with its own ids and
 * flag. Setters store array references as given, without copying, so later changes to a shared
 * array show through.
 */
package com.vmware.vdcs.storagefabric.api;

import java.io.Serializable;
import java.net.URI;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ProfileConfigInfo implements Serializable {

   private static final long serialVersionUID = 1L;

   private URI vm;

   /**
    * Unique ids of the profiles associated with the VM; empty when none are associated.
    */
   private String[] profile;

   private DeviceProfileInfo[] deviceProfile;

   /**
    * Package-private and false unless setDefaultPolicy is called.
    */
   boolean isDefaultPolicy;

   /**
    * Profile data for one device, identified by its device key within the VM.
    */
   public static class DeviceProfileInfo implements Serializable {
      private static final long serialVersionUID = 1L;

      private int key;

      private String[] profile;

      private boolean isDefaultPolicy;

      public int getKey() {
         return key;
      }

      public void setKey(int key) {
         this.key = key;
      }

      public String[] getProfile() {
         return profile;
      }

      public void setProfile(String[] profile) {
         this.profile = profile;
      }

      public boolean isDefaultPolicy() {
         return isDefaultPolicy;
      }

      public void setDefaultPolicy(boolean isDefaultPolicy) {
         this.isDefaultPolicy = isDefaultPolicy;
      }

      @Override
      public String toString() {
         return ToStringBuilder.reflectionToString(this);
      }
   }

   public URI getVm() {
      return this.vm;
   }

   public void setVm(URI vm) {
      this.vm = vm;
   }

   public String[] getProfile() {
      return this.profile;
   }

   public void setProfile(String[] profile) {
      this.profile = profile;
   }

   public DeviceProfileInfo[] getDeviceProfile() {
      return this.deviceProfile;
   }

   public void setDeviceProfile(DeviceProfileInfo[] deviceProfile) {
      this.deviceProfile = deviceProfile;
   }

   public boolean isDefaultPolicy() {
      return isDefaultPolicy;
   }

   public void setDefaultPolicy(boolean isDefaultPolicy) {
      this.isDefaultPolicy = isDefaultPolicy;
   }

   @Override
   public String toString() {
      return ToStringBuilder.reflectionToString(this);
   }

}
