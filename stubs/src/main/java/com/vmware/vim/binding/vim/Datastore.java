// Replaces the vim binding's Datastore managed object and its Info data object.
package com.vmware.vim.binding.vim;

import java.io.Serializable;

public interface Datastore {
   Info getInfo();

   String getName();

   /**
    * Info keeps only name; the vim binding's Info also has url and freeSpace.
    */
   class Info implements Serializable {
      private static final long serialVersionUID = 1L;

      private String name;

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }
   }
}
