// Replaces the pbm binding's QueryProfileResultInternal data object: also tells whether the profile is a default policy.
package com.vmware.vim.binding.pbm.profile;

public class QueryProfileResultInternal extends QueryProfileResult {
   private static final long serialVersionUID = 1L;

   private boolean defaultPolicy;

   public boolean getDefaultPolicy() {
      return defaultPolicy;
   }

   public void setDefaultPolicy(boolean defaultPolicy) {
      this.defaultPolicy = defaultPolicy;
   }
}
