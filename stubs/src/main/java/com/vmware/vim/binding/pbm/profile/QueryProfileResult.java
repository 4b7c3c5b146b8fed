// Replaces the pbm binding's QueryProfileResult data object: the profiles associated with an object.
package com.vmware.vim.binding.pbm.profile;

import java.io.Serializable;

public class QueryProfileResult implements Serializable {
   private static final long serialVersionUID = 1L;

   private ProfileId[] profileId;

   public ProfileId[] getProfileId() {
      return profileId;
   }

   public void setProfileId(ProfileId[] profileId) {
      this.profileId = profileId;
   }
}
