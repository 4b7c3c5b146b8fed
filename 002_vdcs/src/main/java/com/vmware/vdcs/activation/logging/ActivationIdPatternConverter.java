package com.vmware.vdcs.activation.logging;

import com.vmware.vsphere.vcde.activation.Activation;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Pattern converter for the 'a' placeholder %a
 * that simply prints the activation ID from the Activation class.
 * 
 */
public class ActivationIdPatternConverter extends PatternConverter {

   /**
    * Reads the thread-local when the event is formatted, so it reflects the formatting thread. A
    * null id prints "unset-activationId".
    */
   @Override
   protected String convert(LoggingEvent event) {
      final String activationId = Activation.getActivationId();
      return (activationId == null) ? "unset-activationId" : activationId;
   }
}
