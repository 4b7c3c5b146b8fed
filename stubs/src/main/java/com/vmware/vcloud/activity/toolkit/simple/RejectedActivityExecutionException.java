// Replaces the activity toolkit's RejectedActivityExecutionException: a hook's veto of an activity (unchecked).
package com.vmware.vcloud.activity.toolkit.simple;

public class RejectedActivityExecutionException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public RejectedActivityExecutionException(String message) {
      super(message);
   }
}
