// Replaces the pbm binding's ComplianceResult data object: an object's compliance with its profiles.
package com.vmware.vim.binding.pbm.compliance;

import com.vmware.vim.binding.pbm.ServerObjectRef;

import java.io.Serializable;
import java.util.Arrays;

public class ComplianceResult implements Serializable {
   private static final long serialVersionUID = 1L;

   public enum ComplianceStatus {
      compliant, nonCompliant, unknown, notApplicable
   }

   private ServerObjectRef entity;
   private ComplianceStatus complianceStatus;
   private PolicyStatus[] violatedPolicies;

   public ServerObjectRef getEntity() {
      return entity;
   }

   public void setEntity(ServerObjectRef entity) {
      this.entity = entity;
   }

   public ComplianceStatus getComplianceStatus() {
      return complianceStatus;
   }

   public void setComplianceStatus(ComplianceStatus complianceStatus) {
      this.complianceStatus = complianceStatus;
   }

   public PolicyStatus[] getViolatedPolicies() {
      return violatedPolicies;
   }

   public void setViolatedPolicies(PolicyStatus[] violatedPolicies) {
      this.violatedPolicies = violatedPolicies;
   }

   @Override
   public String toString() {
      return "ComplianceResult[entity=" + entity + ", complianceStatus=" + complianceStatus + ", violatedPolicies="
            + Arrays.toString(violatedPolicies) + "]";
   }
}
