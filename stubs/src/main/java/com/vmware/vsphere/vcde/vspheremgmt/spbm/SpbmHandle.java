// Replaces the vspheremgmt SpbmHandle: a borrowed SPBM session, here on the in-process stand-in.
package com.vmware.vsphere.vcde.vspheremgmt.spbm;

import com.vmware.vim.vmomi.client.Client;

import standin.SpbmStandIn;

public class SpbmHandle implements AutoCloseable {
   private final SpbmStandIn spbm;

   SpbmHandle(SpbmStandIn spbm) {
      this.spbm = spbm;
   }

   public Client getClient() {
      return spbm;
   }

   @Override
   public void close() {
   }
}
