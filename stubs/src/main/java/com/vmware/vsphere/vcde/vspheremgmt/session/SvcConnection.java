// Replaces the vspheremgmt SvcConnection: the service instance content and the vmomi client of a session.
package com.vmware.vsphere.vcde.vspheremgmt.session;

import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.vmomi.client.Client;

import standin.VcenterStandIn;

public class SvcConnection {
   private final VcenterStandIn vcenter;

   SvcConnection(VcenterStandIn vcenter) {
      this.vcenter = vcenter;
   }

   public ServiceInstanceContent getServiceInstanceContent() {
      return vcenter.getServiceInstanceContent();
   }

   public Client getClient() {
      return vcenter;
   }
}
