// Replaces the vcde Activation holder: the activation id and operation id of the current thread.
package com.vmware.vsphere.vcde.activation;

public class Activation {
   private static final ThreadLocal<String> ACTIVATION_ID = new ThreadLocal<>();
   private static final ThreadLocal<String> OPERATION_ID = new ThreadLocal<>();

   public static String getActivationId() {
      return ACTIVATION_ID.get();
   }

   public static String getOperationId() {
      return OPERATION_ID.get();
   }

   public static void set(String activationId, String operationId) {
      setOrClear(ACTIVATION_ID, activationId);
      setOrClear(OPERATION_ID, operationId);
   }

   private static void setOrClear(ThreadLocal<String> holder, String value) {
      if (value == null) {
         holder.remove();
      } else {
         holder.set(value);
      }
   }
}
