// Replaces the vmomi VmodlType: the vmodl description of a binding type, reduced to its wsdl name.
package com.vmware.vim.vmomi.core.types;

public final class VmodlType {
   private final String wsdlName;

   VmodlType(String wsdlName) {
      this.wsdlName = wsdlName;
   }

   public String getWsdlName() {
      return wsdlName;
   }
}
