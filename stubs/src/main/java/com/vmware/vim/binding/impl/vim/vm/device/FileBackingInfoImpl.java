// Replaces the vim binding's file backing implementation class: a device backed by a file on a datastore.
package com.vmware.vim.binding.impl.vim.vm.device;

import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public abstract class FileBackingInfoImpl implements VirtualDevice.FileBackingInfo {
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
      return getClass().getSimpleName() + "[datastore=" + datastore + ", fileName=" + fileName + "]";
   }
}
