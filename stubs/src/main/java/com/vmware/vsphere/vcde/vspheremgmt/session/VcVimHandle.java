// Replaces the vspheremgmt VcVimHandle: a borrowed vCenter session, here on the in-process stand-in.
package com.vmware.vsphere.vcde.vspheremgmt.session;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.concurrent.Future;

import standin.VcenterStandIn;

public class VcVimHandle implements AutoCloseable {
   private final VcenterStandIn vcenter;

   VcVimHandle(VcenterStandIn vcenter) {
      this.vcenter = vcenter;
   }

   public SvcConnection getSvc() {
      return new SvcConnection(vcenter);
   }

   public VcInventory getInventory() {
      return new VcInventory(vcenter);
   }

   @SuppressWarnings("unchecked")
   public <T> T createStub(ManagedObjectReference ref) {
      return (T) vcenter.createStub(Object.class, ref);
   }

   /**
    * Keeps the session for a call still running after close(); the in-process stand-in has
    * no session to keep, so there is nothing to hold.
    */
   public void registerFuture(Future<?> future) {
   }

   @Override
   public void close() {
   }
}
