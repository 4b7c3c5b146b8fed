// Replaces the vcde LoggerHelper: hands out vcde Loggers by class or by name.
package com.vmware.vsphere.vcde.logging.helper;

import com.vmware.vsphere.vcde.logging.Logger;

public class LoggerHelper {
   public static Logger getLogger(Class<?> clazz) {
      return getLogger(clazz.getName());
   }

   public static Logger getLogger(String name) {
      return new Logger(org.apache.log4j.Logger.getLogger(name));
   }
}
