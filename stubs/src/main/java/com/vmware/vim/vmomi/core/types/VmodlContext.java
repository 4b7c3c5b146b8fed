// Replaces the vmomi VmodlContext, the host's "vmodlContext" bean: creating it installs the vmodl type map.
package com.vmware.vim.vmomi.core.types;

public class VmodlContext {
   public VmodlContext() {
      VmodlTypeMap.Factory.install(new VmodlTypeMap());
   }
}
