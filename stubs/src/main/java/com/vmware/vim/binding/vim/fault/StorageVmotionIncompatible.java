// Replaces the vim fault StorageVmotionIncompatible: a VM or disk cannot move to the datastore.
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class StorageVmotionIncompatible extends VimFault {
   private static final long serialVersionUID = 1L;

   private ManagedObjectReference datastore;

   public StorageVmotionIncompatible() {
   }

   public StorageVmotionIncompatible(String message) {
      super(message);
   }

   public ManagedObjectReference getDatastore() {
      return datastore;
   }

   public void setDatastore(ManagedObjectReference datastore) {
      this.datastore = datastore;
   }
}
