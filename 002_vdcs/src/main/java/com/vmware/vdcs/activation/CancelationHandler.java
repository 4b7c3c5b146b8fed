package com.vmware.vdcs.activation;

/**
 * Implementations receive a task id; nothing is returned, so no cancellation outcome is reported.
 */
public interface CancelationHandler {
   
   /**
    * Request cancelation for a particular activity
    * 
    * @param taskId
    */
   void cancel(String taskId);
}
