// Replaces the pbm binding's Profile data object: a storage profile.
package com.vmware.vim.binding.pbm.profile;

import java.io.Serializable;

public class Profile implements Serializable {
   private static final long serialVersionUID = 1L;

   private ProfileId profileId;
   private String name;

   public ProfileId getProfileId() {
      return profileId;
   }

   public void setProfileId(ProfileId profileId) {
      this.profileId = profileId;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }
}
