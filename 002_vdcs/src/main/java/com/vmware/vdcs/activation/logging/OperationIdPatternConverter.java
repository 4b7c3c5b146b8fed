package com.vmware.vdcs.activation.logging;

import com.vmware.vsphere.vcde.activation.Activation;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Pattern converter for the 'A' placeholder %A
 * that simply prints the operation ID from the Activation class.
 * 
 */
public class OperationIdPatternConverter extends PatternConverter {
   
   /**
    * Create and initialize a new instance of the converter.
    * 
    * @param formattingInfo The formatting information given by the
    *                       log4j configuration for the placeholder
    */
   public OperationIdPatternConverter(FormattingInfo formattingInfo) {
       // Passing the formatting info keeps the pattern's minimum and maximum width and its left
       // alignment, as in %-36A.
       super(formattingInfo);
   }


   @Override
   protected String convert(LoggingEvent event) {
      // Read from the thread-local of the thread doing the formatting. A null id prints
      // "unset-opId".
      final String operationId = Activation.getOperationId();
      return (operationId == null) ? "unset-opId" : operationId;
   }
}
