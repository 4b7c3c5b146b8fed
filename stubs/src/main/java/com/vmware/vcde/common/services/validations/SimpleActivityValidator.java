// Replaces vcde's SimpleActivityValidator: an activity's own input check, run by the executor before it schedules.
package com.vmware.vcde.common.services.validations;

public interface SimpleActivityValidator {
   /** Throws (IllegalArgumentException) when the activity's input is not valid. */
   void validate();
}
