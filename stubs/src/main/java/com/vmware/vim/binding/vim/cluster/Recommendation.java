// Replaces the vim binding's cluster Recommendation data object: the actions DRS recommends.
package com.vmware.vim.binding.vim.cluster;

import java.io.Serializable;
import java.util.Arrays;

public class Recommendation implements Serializable {
   private static final long serialVersionUID = 1L;

   private Action[] action;

   public Action[] getAction() {
      return action;
   }

   public void setAction(Action[] action) {
      this.action = action;
   }

   @Override
   public String toString() {
      return "Recommendation[action=" + Arrays.toString(action) + "]";
   }
}
