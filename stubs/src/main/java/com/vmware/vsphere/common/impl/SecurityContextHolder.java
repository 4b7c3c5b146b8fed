// Replaces the vsphere SecurityContextHolder: the signed-in principal of the current thread.
package com.vmware.vsphere.common.impl;

import com.vmware.vapi.security.PrincipalId;

public class SecurityContextHolder {
   private static final ThreadLocal<PrincipalId> PRINCIPAL = new ThreadLocal<>();

   public static PrincipalId getPrincipalId() {
      return PRINCIPAL.get();
   }

   public static void setPrincipalId(PrincipalId principalId) {
      if (principalId == null) {
         PRINCIPAL.remove();
      } else {
         PRINCIPAL.set(principalId);
      }
   }
}
