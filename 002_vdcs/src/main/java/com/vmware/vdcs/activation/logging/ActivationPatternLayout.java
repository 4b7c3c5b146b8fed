/*
 * Extends the log4j pattern layout so that pattern parsing goes through ActivationPatternParser,
 * and supplies a one-line header that identifies the installation. The header is built once, when
 * the class initializes, from two optional properties files that are located through system
 * properties. A missing directory, file, key or malformed URL falls back to a default or drops
 * that field instead of failing.
 */
package com.vmware.vdcs.activation.logging;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

/**
 * extension to log4j PatternLayout for the %a and %A placeholders
 * that print the activation and operation IDs from the Activation class,
 * with a header describing the product installation
 * 
 */
public class ActivationPatternLayout extends PatternLayout {

   private static final String VCDE_HOME = "vcde.home";

   private static final String VCDE_CFG_DIR = "vcde.cfg.dir";
   private static final String GLOBAL_PROPERTIES_FILE = "vdc.properties";
   private static final String GLOBAL_PROPERTIES_PATH = "etc";
   private static final String BUILD_INFO_FILE = "support" + File.separator + ".buildinfo";

   private static final String PRODUCT_NAME = "Virtual Datacenter Services";
   
   private static final String PRODUCT_CELL_UUID = "cell.uuid";
   private static final String LS_URL = "ls.url";
   
   private static final String PRODUCT_VERSION = "vcde.version";
   private static final String PRODUCT_BUILD = "vcde.build";

   private static final String DEFAULT_UUID = "00000000-0000-0000-0000-000000000000";
   private static final String DEFAULT_VERSION = "0.0.0.0";
   private static final String DEFAULT_BUILD = "000000";

   /**
    * Computed once at class load, so later changes to the properties files or system properties do
    * not show up in the header.
    */
   private static final String HEADER = initializeHeader();

   @Override
   protected PatternParser createPatternParser(String pattern) {
      return new ActivationPatternParser(pattern);
   }
   
   @Override
   public String getHeader() {
      return HEADER;
   }
   
   private static String initializeHeader() {
      PropertiesConfiguration globalConfiguration = new PropertiesConfiguration();
      PropertiesConfiguration buildInfoConfiguration = new PropertiesConfiguration();

      File globalPropertiesDir = getConfigurationDir();
      if (globalPropertiesDir != null) {
         // If the constructor throws, the assignment never happens and the empty configuration
         // created above stays in use, so each getString below returns its default.
         try {
            File globalPropertiesFile = new File(globalPropertiesDir, GLOBAL_PROPERTIES_FILE);
            globalConfiguration = new PropertiesConfiguration(globalPropertiesFile.getAbsolutePath());
         } catch (Exception e) {
            // NOTE: Gracefully degrade if this is not around.
         }
      }

      File homeDir = getHomeDir();
      if (homeDir != null) {
         try {
            // The build info file sits at support/.buildinfo under the home directory, using the
            // platform separator.
            File buildInfoPropertiesFile = new File(homeDir, BUILD_INFO_FILE);
            buildInfoConfiguration = new PropertiesConfiguration(buildInfoPropertiesFile.getAbsolutePath());
         } catch (Exception e) {
            // NOTE: Gracefully degrade if this is not around.
         }
      }

      StringBuilder sb = new StringBuilder();
      sb.append(PRODUCT_NAME);
      sb.append(" ");
      sb.append(globalConfiguration.getString(PRODUCT_CELL_UUID, DEFAULT_UUID));
      sb.append(" ");
      final String lsUrl = globalConfiguration.getString(LS_URL);
      // Only the host of the ls.url value is written, with its own trailing space, so an absent,
      // empty or malformed URL simply drops this field.
      if ((lsUrl != null) && (! lsUrl.isEmpty())) {
         try {
            URL url = new URL(lsUrl);
            sb.append(url.getHost());
            sb.append(" ");
         } catch (MalformedURLException e) {
            // NOTE: Gracefully degrade if the URL is malformed.
         }
      }
      sb.append(buildInfoConfiguration.getString(PRODUCT_VERSION, DEFAULT_VERSION));
      sb.append(" ");
      sb.append(buildInfoConfiguration.getString(PRODUCT_BUILD, DEFAULT_BUILD));
      sb.append(" ");
      // Uses the long display name of the JVM default time zone in the default locale.
      final TimeZone timeZone = TimeZone.getDefault();
      sb.append(timeZone.getDisplayName());
      sb.append("\n");
      return sb.toString();
   }

   // helper functions for configuration and home dir
   // find global properties dir by looking at the
   // vcde.cfg.dir and vcde.home system properties
   private static File getConfigurationDir() {
      // vcde.cfg.dir wins when it is set and non-empty; otherwise the etc subdirectory of
      // vcde.home is used, and null means neither property is usable.
      String vcdeCfgDir = System.getProperty(VCDE_CFG_DIR);
      if (vcdeCfgDir != null && !vcdeCfgDir.isEmpty()) {
         return new File(vcdeCfgDir);
      }

      String vcdeHome = System.getProperty(VCDE_HOME);
      if (vcdeHome != null && !vcdeHome.isEmpty()) {
         return new File(vcdeHome, GLOBAL_PROPERTIES_PATH);
      }

      return null;
   }

   /**
    * Returns null when vcde.home is unset or empty, which makes initializeHeader skip the build
    * info file.
    */
   private static File getHomeDir() {
      String vcdeHome = System.getProperty(VCDE_HOME);
      if (vcdeHome != null && !vcdeHome.isEmpty()) {
         return new File(vcdeHome);
      }
      return null;
   }
}
