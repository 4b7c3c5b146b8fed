// Replaces the vAPI standard LocalizableMessage: a message id, its default text and its arguments.
package com.vmware.vapi.std;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalizableMessage implements Serializable {
   private static final long serialVersionUID = 1L;

   private final String id;
   private final String defaultMessage;
   private final List<String> args;

   public LocalizableMessage(String id, String defaultMessage, List<String> args) {
      this.id = id;
      this.defaultMessage = defaultMessage;
      this.args = args == null ? new ArrayList<>() : new ArrayList<>(args);
   }

   public String getId() {
      return id;
   }

   public String getDefaultMessage() {
      return defaultMessage;
   }

   @Override
   public String toString() {
      return defaultMessage;
   }
}
