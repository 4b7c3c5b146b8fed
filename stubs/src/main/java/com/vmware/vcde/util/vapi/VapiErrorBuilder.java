// Replaces the vcde VapiErrorBuilder: builds a vAPI error carrying one localized message.
package com.vmware.vcde.util.vapi;

import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vcde.localization.BaseMessageKeys;

import java.util.ArrayList;
import java.util.List;

public class VapiErrorBuilder {
   public static <E> E build(Class<E> type, BaseMessageKeys key, Object... args) {
      List<LocalizableMessage> messages = new ArrayList<>();
      messages.add(key.getLocalizable(args));
      try {
         return type.getConstructor(List.class).newInstance(messages);
      } catch (ReflectiveOperationException e) {
         throw new IllegalArgumentException("Cannot build vAPI error " + type.getName(), e);
      }
   }
}
