// Replaces the pbm binding's RollupComplianceResult data object: the compliance results of an object and its parts.
package com.vmware.vim.binding.pbm.compliance;

import com.vmware.vim.binding.pbm.ServerObjectRef;

import java.io.Serializable;

public class RollupComplianceResult implements Serializable {
   private static final long serialVersionUID = 1L;

   private ServerObjectRef entity;
   private ComplianceResult[] result;

   public ServerObjectRef getEntity() {
      return entity;
   }

   public void setEntity(ServerObjectRef entity) {
      this.entity = entity;
   }

   public ComplianceResult[] getResult() {
      return result;
   }

   public void setResult(ComplianceResult[] result) {
      this.result = result;
   }
}
