// Replaces the vim binding's Description data object: a label.
package com.vmware.vim.binding.vim;

import java.io.Serializable;

public class Description implements Serializable {
   private static final long serialVersionUID = 1L;

   private String label;

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }
}
