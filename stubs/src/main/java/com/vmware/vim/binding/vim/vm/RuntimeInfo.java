// Replaces the vim binding's VirtualMachine RuntimeInfo data object: the host the VM runs on.
package com.vmware.vim.binding.vim.vm;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.Serializable;

public class RuntimeInfo implements Serializable {
   private static final long serialVersionUID = 1L;

   private ManagedObjectReference host;

   public ManagedObjectReference getHost() {
      return host;
   }

   public void setHost(ManagedObjectReference host) {
      this.host = host;
   }
}
