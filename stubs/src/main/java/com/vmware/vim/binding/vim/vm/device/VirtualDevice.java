// Replaces the vim binding's VirtualDevice data object with its BackingInfo and FileBackingInfo.
package com.vmware.vim.binding.vim.vm.device;

import com.vmware.vim.binding.vim.Description;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.Serializable;

public interface VirtualDevice extends Serializable {
   int getKey();

   void setKey(int key);

   BackingInfo getBacking();

   void setBacking(BackingInfo backing);

   Description getDeviceInfo();

   void setDeviceInfo(Description deviceInfo);

   interface BackingInfo extends Serializable {
   }

   interface FileBackingInfo extends BackingInfo {
      ManagedObjectReference getDatastore();

      void setDatastore(ManagedObjectReference datastore);

      String getFileName();

      void setFileName(String fileName);
   }
}
