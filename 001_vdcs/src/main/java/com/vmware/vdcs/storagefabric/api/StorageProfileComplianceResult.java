/*
 * Serializable result of a compliance check: an overall compliance status plus the policies found
 * violated, added one at a time.
 */
package com.vmware.vdcs.storagefabric.api;

import com.vmware.vim.binding.pbm.compliance.ComplianceResult;
import com.vmware.vim.binding.pbm.compliance.PolicyStatus;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class StorageProfileComplianceResult implements Serializable  {

   private static final long serialVersionUID = 1L;

   /**
    * Created on the first addViolatedPolicy call, so getViolatedPolicies returns null rather than
    * an empty list when nothing was added.
    */
   private List<PolicyStatus> violatedPoliciesList;

   private ComplianceResult.ComplianceStatus complianceStatus;

   public void addViolatedPolicy(PolicyStatus policy) {
      if(violatedPoliciesList == null) {
         violatedPoliciesList = new LinkedList<PolicyStatus>();
      }
      violatedPoliciesList.add(policy);
   }

   public void setComplianceStatus(ComplianceResult.ComplianceStatus status) {
      this.complianceStatus = status;
   }

   public ComplianceResult.ComplianceStatus getComplianceStatus() {
      return this.complianceStatus;
   }

   public List<PolicyStatus> getViolatedPolicies() {
      return violatedPoliciesList;
   }

}
