// Replaces the vmodl fault InvalidRequest, carrying the server's text.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

public class InvalidRequest extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   public InvalidRequest(String message) {
      super(message);
   }
}
