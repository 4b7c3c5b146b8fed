// Replaces the vAPI standard InternalServerError: an unchecked error carrying localizable messages.
package com.vmware.vapi.std.errors;

import com.vmware.vapi.std.LocalizableMessage;

import java.util.ArrayList;
import java.util.List;

public class InternalServerError extends RuntimeException {
   private static final long serialVersionUID = 1L;

   private final List<LocalizableMessage> messages;

   public InternalServerError(List<LocalizableMessage> messages) {
      this.messages = messages == null ? new ArrayList<>() : new ArrayList<>(messages);
   }

   public List<LocalizableMessage> getMessages() {
      return messages;
   }

   @Override
   public String getMessage() {
      StringBuilder sb = new StringBuilder();
      for (LocalizableMessage m : messages) {
         if (sb.length() > 0) {
            sb.append(' ');
         }
         sb.append(m.getDefaultMessage());
      }
      return sb.toString();
   }
}
