// Replaces the vmodl binding's LocalizableMessage data object: a message key and its text.
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

public class LocalizableMessage implements Serializable {
   private static final long serialVersionUID = 1L;

   private String key;
   private String message;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public String getMessage() {
      return message;
   }

   public void setMessage(String message) {
      this.message = message;
   }
}
