// Replaces the vspheremgmt inventory of a session: managed objects looked up by reference.
package com.vmware.vsphere.vcde.vspheremgmt.session;

import com.vmware.vim.binding.vim.ClusterComputeResource;
import com.vmware.vim.binding.vim.Datastore;
import com.vmware.vim.binding.vim.ResourcePool;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import standin.VcenterStandIn;

public class VcInventory {
   private final VcenterStandIn vcenter;

   VcInventory(VcenterStandIn vcenter) {
      this.vcenter = vcenter;
   }

   public VirtualMachine getVm(ManagedObjectReference ref) {
      return vcenter.createStub(VirtualMachine.class, ref);
   }

   public ResourcePool getResourcePool(ManagedObjectReference ref) {
      return vcenter.createStub(ResourcePool.class, ref);
   }

   public ClusterComputeResource getCluster(ManagedObjectReference ref) {
      return vcenter.createStub(ClusterComputeResource.class, ref);
   }

   public Datastore getDatastore(ManagedObjectReference ref) {
      return vcenter.createStub(Datastore.class, ref);
   }

   public Future<List<TaskInfo>> getRecentTasks() {
      return CompletableFuture.completedFuture(vcenter.getRecentTasks());
   }
}
