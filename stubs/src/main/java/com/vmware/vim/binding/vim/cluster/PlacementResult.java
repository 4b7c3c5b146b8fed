// Replaces the vim binding's cluster PlacementResult data object: DRS recommendations or the faults.
package com.vmware.vim.binding.vim.cluster;

import java.io.Serializable;
import java.util.Arrays;

public class PlacementResult implements Serializable {
   private static final long serialVersionUID = 1L;

   private Recommendation[] recommendations;
   private DrsFaults drsFault;

   public Recommendation[] getRecommendations() {
      return recommendations;
   }

   public void setRecommendations(Recommendation[] recommendations) {
      this.recommendations = recommendations;
   }

   public DrsFaults getDrsFault() {
      return drsFault;
   }

   public void setDrsFault(DrsFaults drsFault) {
      this.drsFault = drsFault;
   }

   @Override
   public String toString() {
      return "PlacementResult[recommendations=" + Arrays.toString(recommendations) + ", drsFault=" + drsFault + "]";
   }
}
