/*
 * Checks a VM's storage profile compliance through SPBM in two phases and finishes with a
 * StorageProfileComplianceResult. The first phase borrows an SPBM handle, starts an asynchronous
 * rollup compliance check for the VM and registers its future under "getCompliance". The second
 * phase reads that future and folds every returned compliance result into the shared result
 * object. The status starts as compliant, becomes nonCompliant once any entity reports violated
 * policies, and becomes unknown when starting the call or reading its result throws.
 */
package com.vmware.vdcs.storagefabric.activities;

import com.vmware.vcde.common.services.validations.SimpleActivityValidator;
import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vdcs.storagefabric.api.StorageProfileComplianceResult;
import com.vmware.vdcs.storagefabric.impl.StorageProfileService;
import com.vmware.vdcs.storagefabric.util.SFVimSpecUtil;
import com.vmware.vim.binding.pbm.ServerObjectRef;
import com.vmware.vim.binding.pbm.compliance.ComplianceManager;
import com.vmware.vim.binding.pbm.compliance.ComplianceResult;
import com.vmware.vim.binding.pbm.compliance.PolicyStatus;
import com.vmware.vim.binding.pbm.compliance.RollupComplianceResult;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsphere.vcde.vspheremgmt.spbm.SpbmHandle;
import com.vmware.vsphere.vcde.vspheremgmt.spbm.SpbmHandleFactory;
import com.vmware.vsphere.vcde.vspheremgmt.util.IdUtils;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Activity to populate storage profile compliance check
 *
 */

@TransientActivity
public class PopulateComplianceResultActivity extends SimpleActivity<StorageProfileComplianceResult>
      implements SimpleActivityValidator {
   /**
    * Handle for the phase methods, used to name the phase each step returns next.
    */
   private static final PopulateComplianceResultActivity PHASES = Phases
         .of(PopulateComplianceResultActivity.class);

   @Autowired
   private SpbmHandleFactory spbmHandleFactory;

   /**
    * Shared across both phases: the first phase sets its initial status and the second fills it
    * in, so it must come from the constructor before either phase runs.
    */
   StorageProfileComplianceResult sfComplianceResult = null;
   URI vmUri = null;
   /**
    * Built in the constructor from StorageProfileService's compliance manager type with the value
    * "complianceManager", and used to create the ComplianceManager stub.
    */
   ManagedObjectReference complianceMgrMoRef = null;

   public PopulateComplianceResultActivity() {
   }

   public PopulateComplianceResultActivity(URI vmUri) {
      // The VM URI string becomes the entity id that validate() checks; the first argument is a
      // fresh random id.
      super(UUID.randomUUID().toString(), vmUri.toString());
      this.vmUri = vmUri;
      complianceMgrMoRef = new ManagedObjectReference(
            StorageProfileService.COMPLIANCE_MANAGER_MOREF_TYPE, "complianceManager");
      sfComplianceResult = new StorageProfileComplianceResult();
   }

   @Override
   public Phase phaseBegin() {
      return PHASES.phaseCheckVmHomeCompliance();
   }

   /**
    * Check if the given VM is compliant or not.
    */
   Phase phaseCheckVmHomeCompliance() {
      // Assume the compliance status is compliant before checking compliance via pbm
      sfComplianceResult.setComplianceStatus(ComplianceResult.ComplianceStatus.compliant);
      // The handle is released when this block ends, even when the method returns the next phase,
      // so only the call that starts the check runs while it is held.
      try (SpbmHandle spbmHandle = spbmHandleFactory.borrowSpbmHandle()) {
         ComplianceManager complianceManager = spbmHandle.getClient().createStub(
               ComplianceManager.class, complianceMgrMoRef);

         // Get Vm ManagedObjectReference
         ManagedObjectReference vmMoRef = IdUtils.getMoRef(vmUri);

         // A one-element array, since the rollup check takes an array of server object references
         // and here checks only this VM.
         ServerObjectRef[] vmSorefs = new ServerObjectRef[]
         {
            SFVimSpecUtil.convertToServerObjectRef(vmMoRef)
         };
      
         // Empty future that checkRollupCompliance completes later; it is not read in this phase.
         Future<RollupComplianceResult[]> future = new ClientFutureImpl<>();
         getLogger().debug("Calling ComplianceManager.checkCompliance to check storage profile compliance for VM");
         complianceManager.checkRollupCompliance(vmSorefs, future);
         // Stored under "getCompliance" so the next phase can fetch the result by the same key;
         // the two strings must match.
         registerFuture("getCompliance", future);
         // Control then passes to the result phase rather than finishing here.
         return PHASES.phaseGetComplianceResult();
      } catch (Exception e) {
         getLogger().error(
               e,
               "Failed to check storage profile compliance for VMs. vmURI={0}",
               vmUri);
         // Any failure while setting up or starting the check replaces the assumed compliant
         // status with unknown, and the activity ends without a result phase.
         sfComplianceResult.setComplianceStatus(ComplianceResult.ComplianceStatus.unknown);
         return finish(sfComplianceResult);
      }
   }

   Phase phaseGetComplianceResult() {
      try {
         // Only ExecutionException is caught here; it is logged with its cause, so the logged
         // error is the SPBM failure rather than the wrapper.
         RollupComplianceResult[] result = (RollupComplianceResult[]) getFutureResult("getCompliance");
         parseComplianceResult(sfComplianceResult, result);
      } catch (ExecutionException e) {
         getLogger().error(
               e.getCause(),
               "Error from SPBM. Failed to check storage profile compliance for VMs: vmURI={0}",
               vmUri);
         // The failure yields unknown, but any violated policies already added stay on the result.
         sfComplianceResult.setComplianceStatus(ComplianceResult.ComplianceStatus.unknown);
      }
      // Reached on both success and failure, so the activity always ends with the shared result.
      return finish(sfComplianceResult);
   }

   private void parseComplianceResult(StorageProfileComplianceResult sfComplianceResult, RollupComplianceResult[] complianceResult) {
      // A null result array leaves the status at the assumed compliant value.
      if (complianceResult == null) {
         return;
      }
      for (RollupComplianceResult rollupRes : complianceResult) {
         for (ComplianceResult comRes : rollupRes.getResult()) {
            PolicyStatus[] violatedPolicies = comRes.getViolatedPolicies();
            getLogger().debug("Compliance results for {0} are {1}, status: {2}, failure: {3}",
                  comRes.getEntity(), comRes, comRes.getComplianceStatus(), violatedPolicies);
            // Once set, nonCompliant is never reset. For example, if the first entity lists two
            // violated policies and the second lists none, the status stays nonCompliant and holds
            // both policies.
            if (violatedPolicies != null) {
               sfComplianceResult.setComplianceStatus(ComplianceResult.ComplianceStatus.nonCompliant);
               for(PolicyStatus policy : violatedPolicies) {
                  sfComplianceResult.addViolatedPolicy(policy);
               }
            }
         }
      }
   }

   @Override
   public void validate() {
      // The entity id is the VM URI string given to the constructor, so a blank URI fails here.
      String vmId = this.getEntityId();
      if (StringUtils.isBlank(vmId)) {
         throw new IllegalArgumentException("Invalid VM URI.");
      }
   }
}
