// Replaces the vim binding's DefinedProfileSpec data object: a storage profile named by its id.
package com.vmware.vim.binding.vim.vm;

public class DefinedProfileSpec extends ProfileSpec {
   private static final long serialVersionUID = 1L;

   private String profileId;

   public String getProfileId() {
      return profileId;
   }

   public void setProfileId(String profileId) {
      this.profileId = profileId;
   }

   @Override
   public String toString() {
      return "DefinedProfileSpec[profileId=" + profileId + "]";
   }
}
