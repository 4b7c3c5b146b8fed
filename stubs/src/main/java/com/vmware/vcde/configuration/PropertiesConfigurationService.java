// Replaces the host's ConfigurationService: the settings of vdc.properties, found in vcde.cfg.dir, else in vcde.home/etc.
package com.vmware.vcde.configuration;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class PropertiesConfigurationService implements ConfigurationService {
   private final Properties properties = new Properties();

   public PropertiesConfigurationService() throws IOException {
      String cfgDir = System.getProperty("vcde.cfg.dir");
      String home = System.getProperty("vcde.home");
      File dir = cfgDir != null && !cfgDir.isEmpty() ? new File(cfgDir)
            : home != null && !home.isEmpty() ? new File(home, "etc") : null;
      File file = dir == null ? null : new File(dir, "vdc.properties");
      if (file != null && file.isFile()) {
         try (Reader reader = new FileReader(file)) {
            properties.load(reader);
         }
      }
   }

   /** The settings, for the host's property placeholders. */
   public Properties getProperties() {
      return properties;
   }

   @Override
   public boolean containsKey(String key) {
      return properties.containsKey(key);
   }

   @Override
   public int getInt(String key) {
      return Integer.parseInt(properties.getProperty(key).trim());
   }

   @Override
   public long getLong(String key, long defaultValue) {
      String value = properties.getProperty(key);
      return value == null ? defaultValue : Long.parseLong(value.trim());
   }
}
