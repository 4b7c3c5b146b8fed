// Replaces the pbm binding's ProfileId data object: a storage profile's unique id, equal by value.
package com.vmware.vim.binding.pbm.profile;

import java.io.Serializable;
import java.util.Objects;

public class ProfileId implements Serializable {
   private static final long serialVersionUID = 1L;

   private String uniqueId;

   public String getUniqueId() {
      return uniqueId;
   }

   public void setUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ProfileId && Objects.equals(uniqueId, ((ProfileId) o).uniqueId);
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(uniqueId);
   }

   @Override
   public String toString() {
      return uniqueId;
   }
}
