// Replaces the vmodl fault InvalidArgument, naming the property that was refused.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

public class InvalidArgument extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private final String invalidProperty;

   public InvalidArgument(String invalidProperty) {
      super("A specified parameter was not correct: " + invalidProperty);
      this.invalidProperty = invalidProperty;
   }

   public String getInvalidProperty() {
      return invalidProperty;
   }
}
