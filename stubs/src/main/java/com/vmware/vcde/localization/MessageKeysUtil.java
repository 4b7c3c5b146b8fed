// Replaces the vcde MessageKeysUtil: formats an enum message key from its resource bundle.
package com.vmware.vcde.localization;

import com.vmware.vapi.std.LocalizableMessage;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageKeysUtil {
   private final String bundleName;
   private final String key;
   private final String id;

   public MessageKeysUtil(BaseMessageKeys key, String bundleName) {
      this.bundleName = bundleName;
      this.key = key instanceof Enum ? ((Enum<?>) key).name() : String.valueOf(key);
      this.id = bundleName + "." + this.key;
   }

   public String getBundleKey() {
      return key;
   }

   public String getDefault(Object[] args) {
      String pattern;
      try {
         ClassLoader loader = Thread.currentThread().getContextClassLoader();
         if (loader == null) {
            loader = MessageKeysUtil.class.getClassLoader();
         }
         pattern = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader).getString(key);
      } catch (MissingResourceException e) {
         return key;
      }
      return MessageFormat.format(pattern, args == null ? new Object[0] : args);
   }

   public LocalizableMessage getLocalizable(Object[] args) {
      List<String> stringArgs = new ArrayList<>();
      if (args != null) {
         for (Object arg : args) {
            stringArgs.add(String.valueOf(arg));
         }
      }
      return new LocalizableMessage(id, getDefault(args), stringArgs);
   }
}
