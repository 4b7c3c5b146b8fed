package com.vmware.vdcs.activation.logging;

import org.apache.log4j.helpers.PatternParser;

/**
 * extension to log4j PatternParser for the %a and %A placeholders
 * that print the activation and operation IDs from the Activation class
 * 
 */
public class ActivationPatternParser extends PatternParser {
   
   private static final char ACTIVATION_ID_CHAR = 'a';
   private static final char OPERATION_ID_CHAR = 'A';

   public ActivationPatternParser(String pattern) {
      super(pattern);
   }

   /**
    * 'a' and 'A' are case-sensitive. Every other character goes to log4j's standard handling. Only
    * %A receives the formatting info, so width and alignment modifiers on %a are ignored.
    */
   @Override
   protected void finalizeConverter(char c) {
      switch (c) {
         case OPERATION_ID_CHAR: {
            addConverter(new OperationIdPatternConverter(this.formattingInfo));
            break;
         }
         case ACTIVATION_ID_CHAR: {
            addConverter(new ActivationIdPatternConverter());
            break;
         }
         default: {
            super.finalizeConverter(c);
            break;
         }
      }
   }
}
