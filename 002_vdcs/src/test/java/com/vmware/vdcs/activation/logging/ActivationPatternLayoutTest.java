/*
 * Checks that log lines written under the configuration in /log4j.properties carry the calling
 * thread's activation and operation ids, with fixed placeholder text while none are set. Standard
 * output goes to an in-memory buffer for the test, then it is restored and the configuration is
 * loaded again.
 */
package com.vmware.vdcs.activation.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vsphere.vcde.activation.Activation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.jupiter.api.Test;

class ActivationPatternLayoutTest {

   @Test
   void logLinesCarryTheThreadsIds() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      // Autoflush is on, so each line the appender writes is in the buffer before the buffer is
      // read.
      System.setOut(new PrintStream(out, true));
      try {
         // The configuration is reset and loaded after the swap, so console output set up now goes
         // to the buffer and not to the stream held earlier.
         LogManager.resetConfiguration();
         PropertyConfigurator.configure(getClass().getResource("/log4j.properties"));
         Logger logger = Logger.getLogger(ActivationPatternLayoutTest.class);
         logger.info("outside");
         Activation.set("act-1", "op-1");
         logger.info("inside");
      } finally {
         Activation.set(null, null);
         System.setOut(stdout);
         LogManager.resetConfiguration();
         PropertyConfigurator.configure(getClass().getResource("/log4j.properties"));
      }
      String log = out.toString();
      assertTrue(log.startsWith("Virtual Datacenter Services 3f2b8c1e-5d4a-4e9b-9c7d-1a2b3c4d5e6f lookup.vdcs.test 0.0.0.0 000000"), log);
      assertTrue(log.contains("[actId=unset-activationId opId=unset-opId] outside"), log);
      assertTrue(log.contains("[actId=act-1 opId=op-1] inside"), log);
   }
}
