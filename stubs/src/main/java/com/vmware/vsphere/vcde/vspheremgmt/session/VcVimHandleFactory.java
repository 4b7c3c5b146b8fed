// Replaces the vspheremgmt VcVimHandleFactory: hands out handles on the in-process vCenter stand-in.
package com.vmware.vsphere.vcde.vspheremgmt.session;

import standin.VcenterStandIn;

public class VcVimHandleFactory {
   private final VcenterStandIn vcenter;

   public VcVimHandleFactory(VcenterStandIn vcenter) {
      this.vcenter = vcenter;
   }

   public VcVimHandle borrow() {
      return new VcVimHandle(vcenter);
   }

   public VcVimHandle borrow(String serverGuid) {
      if (serverGuid != null && !serverGuid.equals(vcenter.getServerGuid())) {
         throw new IllegalArgumentException("No session to vCenter " + serverGuid);
      }
      return borrow();
   }
}
