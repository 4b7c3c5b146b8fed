// Stands in for vCenter's SPBM service: keeps storage profiles, their associations and compliance, and answers from them.
package standin;

import com.vmware.vim.binding.pbm.ServerObjectRef;
import com.vmware.vim.binding.pbm.compliance.ComplianceManager;
import com.vmware.vim.binding.pbm.compliance.ComplianceResult;
import com.vmware.vim.binding.pbm.compliance.PolicyStatus;
import com.vmware.vim.binding.pbm.compliance.RollupComplianceResult;
import com.vmware.vim.binding.pbm.fault.PBMFault;
import com.vmware.vim.binding.pbm.profile.Profile;
import com.vmware.vim.binding.pbm.profile.ProfileId;
import com.vmware.vim.binding.pbm.profile.ProfileManager;
import com.vmware.vim.binding.pbm.profile.QueryProfileResult;
import com.vmware.vim.binding.pbm.profile.QueryProfileResultInternal;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.Future;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects are known to SPBM once an administrator associates them with profiles (possibly none):
 * a VM by its moref value, a disk by "vmValue:deviceKey". A query on an unknown object answers a
 * PBMFault, a retrieval of an unknown profile an InvalidArgument.
 */
public class SpbmStandIn implements Client {
   private static final String VM = ServerObjectRef.ObjectType.virtualMachine.name();
   private static final String DISK = ServerObjectRef.ObjectType.virtualDiskId.name();

   private final Map<String, Profile> profiles = new ConcurrentHashMap<>();
   private final Map<String, QueryProfileResultInternal> associations = new ConcurrentHashMap<>();
   private final Map<String, List<PolicyStatus>> violations = new ConcurrentHashMap<>();
   private final ProfileManager profileManager = new ProfileManagerObject();
   private final ComplianceManager complianceManager = new ComplianceManagerObject();

   public ProfileId createProfile(String name) {
      ProfileId id = new ProfileId();
      id.setUniqueId(UUID.randomUUID().toString());
      Profile profile = new Profile();
      profile.setProfileId(id);
      profile.setName(name);
      profiles.put(id.getUniqueId(), profile);
      return id;
   }

   /** Associates the VM home with the profiles; defaultPolicy tells they are the datastore's default. */
   public void associateVm(ManagedObjectReference vm, boolean defaultPolicy, ProfileId... profileIds) {
      associate(VM + ":" + vm.getValue(), defaultPolicy, profileIds);
   }

   public void associateDisk(ManagedObjectReference vm, int deviceKey, boolean defaultPolicy, ProfileId... profileIds) {
      associate(DISK + ":" + vm.getValue() + ":" + deviceKey, defaultPolicy, profileIds);
   }

   /** Records that the VM's storage violates the profile. */
   public void addViolation(ManagedObjectReference vm, ProfileId profileId) {
      PolicyStatus status = new PolicyStatus();
      status.setProfileId(profileId.getUniqueId());
      status.setDescription(profiles.get(profileId.getUniqueId()).getName());
      violations.computeIfAbsent(vm.getValue(), k -> new ArrayList<>()).add(status);
   }

   private void associate(String key, boolean defaultPolicy, ProfileId[] profileIds) {
      for (ProfileId id : profileIds) {
         profileOf(id);
      }
      QueryProfileResultInternal result = new QueryProfileResultInternal();
      result.setProfileId(profileIds);
      result.setDefaultPolicy(defaultPolicy);
      associations.put(key, result);
   }

   private Profile profileOf(ProfileId id) {
      Profile profile = profiles.get(id.getUniqueId());
      if (profile == null) {
         throw new InvalidArgument("profileId");
      }
      return profile;
   }

   private QueryProfileResultInternal associationOf(ServerObjectRef ref) {
      QueryProfileResultInternal result = associations.get(ref.getObjectType() + ":" + ref.getKey());
      if (result == null) {
         throw new PBMFault("Object not known to SPBM: " + ref.getObjectType() + " " + ref.getKey());
      }
      return result;
   }

   @Override
   public <T> T createStub(Class<T> type, ManagedObjectReference ref) {
      if (type == ProfileManager.class && "ProfileManager".equals(ref.getValue())) {
         return type.cast(profileManager);
      }
      if (type == ComplianceManager.class && "complianceManager".equals(ref.getValue())) {
         return type.cast(complianceManager);
      }
      throw new ManagedObjectNotFound("No SPBM object " + ref);
   }

   private class ProfileManagerObject implements ProfileManager {
      @Override
      public void queryAssociatedProfiles(ServerObjectRef[] entities, Future<QueryProfileResult[]> cb) {
         try {
            List<QueryProfileResult> results = new ArrayList<>();
            for (ServerObjectRef entity : entities) {
               QueryProfileResultInternal association = associationOf(entity);
               // Unlike SPBM, whose query results name the object each one is for, this stub
               // leaves the result's object unset, so results can be matched to entities only by
               // their order.
               QueryProfileResultInternal result = new QueryProfileResultInternal();
               result.setProfileId(association.getProfileId());
               result.setDefaultPolicy(association.getDefaultPolicy());
               results.add(result);
            }
            cb.setResult(results.toArray(new QueryProfileResult[0]));
         } catch (RuntimeException e) {
            cb.setException(e);
         }
      }

      @Override
      public void retrieveContent(ProfileId[] profileIds, Future<Profile[]> cb) {
         try {
            List<Profile> result = new ArrayList<>();
            for (ProfileId id : profileIds) {
               result.add(profileOf(id));
            }
            cb.setResult(result.toArray(new Profile[0]));
         } catch (RuntimeException e) {
            cb.setException(e);
         }
      }
   }

   private class ComplianceManagerObject implements ComplianceManager {
      @Override
      public void checkRollupCompliance(ServerObjectRef[] entities, Future<RollupComplianceResult[]> cb) {
         try {
            List<RollupComplianceResult> results = new ArrayList<>();
            for (ServerObjectRef entity : entities) {
               associationOf(entity);
               // Violations are keyed by the VM's moref value, so a disk entity, whose key is
               // "vmValue:deviceKey", never finds any and is always reported compliant, unlike
               // SPBM, which reports a disk that violates its policy as noncompliant.
               List<PolicyStatus> violated = violations.get(entity.getKey());
               // SPBM also stamps each compliance result with its checkTime and the profile
               // checked; this stub sets only the entity, the status and the violated policies.
               ComplianceResult result = new ComplianceResult();
               result.setEntity(entity);
               if (violated == null) {
                  result.setComplianceStatus(ComplianceResult.ComplianceStatus.compliant);
               } else {
                  result.setComplianceStatus(ComplianceResult.ComplianceStatus.nonCompliant);
                  result.setViolatedPolicies(violated.toArray(new PolicyStatus[0]));
               }
               // The rollup's overallComplianceStatus, which SPBM fills from its results, stays
               // unset here.
               RollupComplianceResult rollup = new RollupComplianceResult();
               rollup.setEntity(entity);
               rollup.setResult(new ComplianceResult[] { result });
               results.add(rollup);
            }
            cb.setResult(results.toArray(new RollupComplianceResult[0]));
         } catch (RuntimeException e) {
            cb.setException(e);
         }
      }
   }
}
