// Replaces the vim binding's VirtualCdrom data object and its ISO image backing.
package com.vmware.vim.binding.vim.vm.device;

import com.vmware.vim.binding.impl.vim.vm.device.VirtualDeviceImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class VirtualCdrom extends VirtualDeviceImpl {
   private static final long serialVersionUID = 1L;

   public static class IsoBackingInfo implements VirtualDevice.FileBackingInfo {
      private static final long serialVersionUID = 1L;

      private ManagedObjectReference datastore;
      private String fileName;

      @Override
      public ManagedObjectReference getDatastore() {
         return datastore;
      }

      @Override
      public void setDatastore(ManagedObjectReference datastore) {
         this.datastore = datastore;
      }

      @Override
      public String getFileName() {
         return fileName;
      }

      @Override
      public void setFileName(String fileName) {
         this.fileName = fileName;
      }

      @Override
      public String toString() {
         return "IsoBackingInfo[datastore=" + datastore + ", fileName=" + fileName + "]";
      }
   }
}
