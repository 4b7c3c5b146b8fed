// Replaces the vspheremgmt SpbmHandleFactory: hands out handles on the in-process SPBM stand-in.
package com.vmware.vsphere.vcde.vspheremgmt.spbm;

import standin.SpbmStandIn;

public class SpbmHandleFactory {
   private final SpbmStandIn spbm;

   public SpbmHandleFactory(SpbmStandIn spbm) {
      this.spbm = spbm;
   }

   public SpbmHandle borrowSpbmHandle() {
      return new SpbmHandle(spbm);
   }
}
