// Replaces the vcde Logger: MessageFormat placeholders ({0}, {1}) over a log4j 1.2 logger.
package com.vmware.vsphere.vcde.logging;

import java.text.MessageFormat;

import org.apache.log4j.Level;

public class Logger {
   private final org.apache.log4j.Logger log;

   public Logger(org.apache.log4j.Logger log) {
      this.log = log;
   }

   public boolean isDebugEnabled() {
      return log.isDebugEnabled();
   }

   public void trace(String pattern, Object... args) {
      log(Level.TRACE, null, pattern, args);
   }

   public void debug(String pattern, Object... args) {
      log(Level.DEBUG, null, pattern, args);
   }

   public void debug(Throwable t, String pattern, Object... args) {
      log(Level.DEBUG, t, pattern, args);
   }

   public void info(String pattern, Object... args) {
      log(Level.INFO, null, pattern, args);
   }

   public void warn(String pattern, Object... args) {
      log(Level.WARN, null, pattern, args);
   }

   public void warn(Throwable t, String pattern, Object... args) {
      log(Level.WARN, t, pattern, args);
   }

   public void error(String pattern, Object... args) {
      log(Level.ERROR, null, pattern, args);
   }

   public void error(Throwable t, String pattern, Object... args) {
      log(Level.ERROR, t, pattern, args);
   }

   private void log(Level level, Throwable t, String pattern, Object[] args) {
      if (log.isEnabledFor(level)) {
         String message = args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
         log.log(level, message, t);
      }
   }
}
