// Replaces the pbm binding's PolicyStatus data object: a violated policy, reduced to a profile id and a description.
package com.vmware.vim.binding.pbm.compliance;

import java.io.Serializable;

public class PolicyStatus implements Serializable {
   private static final long serialVersionUID = 1L;

   private String profileId;
   private String description;

   public String getProfileId() {
      return profileId;
   }

   public void setProfileId(String profileId) {
      this.profileId = profileId;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   @Override
   public String toString() {
      return "PolicyStatus[profileId=" + profileId + ", description=" + description + "]";
   }
}
