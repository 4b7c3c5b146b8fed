// Replaces the vim binding's cluster DrsFaults data object: the faults DRS met, per VM and per disk.
package com.vmware.vim.binding.vim.cluster;

import com.vmware.vim.binding.vim.vm.device.VirtualDiskId;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Only faultsByVm is kept; the vSphere DrsFaults also carries a reason.
 */
public class DrsFaults implements Serializable {
   private static final long serialVersionUID = 1L;

   private FaultsByVm[] faultsByVm;

   public FaultsByVm[] getFaultsByVm() {
      return faultsByVm;
   }

   public void setFaultsByVm(FaultsByVm[] faultsByVm) {
      this.faultsByVm = faultsByVm;
   }

   @Override
   public String toString() {
      return "DrsFaults[faultsByVm=" + Arrays.toString(faultsByVm) + "]";
   }

   public static class FaultsByVm implements Serializable {
      private static final long serialVersionUID = 1L;

      private ManagedObjectReference vm;
      private Exception[] fault;

      public ManagedObjectReference getVm() {
         return vm;
      }

      public void setVm(ManagedObjectReference vm) {
         this.vm = vm;
      }

      public Exception[] getFault() {
         return fault;
      }

      public void setFault(Exception[] fault) {
         this.fault = fault;
      }

      @Override
      public String toString() {
         return "FaultsByVm[vm=" + vm + ", fault=" + Arrays.toString(fault) + "]";
      }
   }

   public static class FaultsByVirtualDisk extends FaultsByVm {
      private static final long serialVersionUID = 1L;

      private VirtualDiskId disk;

      public VirtualDiskId getDisk() {
         return disk;
      }

      public void setDisk(VirtualDiskId disk) {
         this.disk = disk;
      }

      @Override
      public String toString() {
         return "FaultsByVirtualDisk[vm=" + getVm() + ", disk=" + disk + ", fault=" + Arrays.toString(getFault())
               + "]";
      }
   }
}
