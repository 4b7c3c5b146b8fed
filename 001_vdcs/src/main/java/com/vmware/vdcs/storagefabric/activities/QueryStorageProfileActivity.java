/*
 * Fetches SPBM storage profile contents for a set of profile ids as a transient two-phase activity
 * whose result is a Profile array. phaseGetProfiles returns an empty array for null or empty
 * input; otherwise it deduplicates the ids by unique id, borrows an SPBM handle, builds a
 * ProfileManager stub and starts an asynchronous retrieveContent call. Its future is registered
 * under "getProfileResults", and phaseGetProfileResults reads it by that same name and finishes
 * with the profiles or the failure.
 */
package com.vmware.vdcs.storagefabric.activities;

import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vdcs.storagefabric.impl.StorageProfileService;
import com.vmware.vim.binding.pbm.profile.Profile;
import com.vmware.vim.binding.pbm.profile.ProfileId;
import com.vmware.vim.binding.pbm.profile.ProfileManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsphere.vcde.vspheremgmt.spbm.SpbmHandle;
import com.vmware.vsphere.vcde.vspheremgmt.spbm.SpbmHandleFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;

/**
 *
 * Queries SPBM storage profiles.
 *
 */

@TransientActivity
public class QueryStorageProfileActivity extends SimpleActivity<Profile[]> {

   /**
    * Each phaseGetProfiles run borrows one handle from this factory and returns it through
    * try-with-resources.
    */
   @Autowired
   private SpbmHandleFactory spbmHandleFactory;



   // Phase constants
   private static final QueryStorageProfileActivity PHASES =
         Phases.of(QueryStorageProfileActivity.class);

   public QueryStorageProfileActivity() {
      // Keeping spring book keeping happy
   }

   /**
    * This stays null when the no-arg constructor is used, and phaseGetProfiles treats null and
    * empty alike.
    */
   ProfileId[] profileIds = null;

   public QueryStorageProfileActivity(ProfileId[] profileIds) {
      // Both ids are random, since the query is not tied to any one entity.
      super(UUID.randomUUID().toString(), UUID.randomUUID().toString());
      this.profileIds = profileIds;
   }

   @Override
   public Phase phaseBegin() {
      return PHASES.phaseGetProfiles();
   }

   @SneakyThrows
   Phase phaseGetProfiles() {
      try {
         if (profileIds == null || profileIds.length == 0) {
            // Nothing is sent to SPBM in this case; the activity finishes right away with a
            // zero-length array.
            return finish(new Profile[] {});
         }
         Collection<ProfileId> dedupedIds = deDupProfiles(profileIds);
         if (getLogger().isDebugEnabled()) {
            getLogger().debug("getProfiles(): input profileIds = {0}, deduped profileIds = {1}",
                  Arrays.asList(profileIds), dedupedIds);
         }

         // The handle closes when this block exits, which is after retrieveContent has been issued
         // and its future registered; the result is read in the next phase.
         try (SpbmHandle spbmHandle = spbmHandleFactory.borrowSpbmHandle()) {
            ManagedObjectReference profileManagerMoRef = new ManagedObjectReference(
                  StorageProfileService.PROFILE_MANAGER_MOREF_TYPE, "ProfileManager");

            ProfileManager profileManager = spbmHandle.getClient().createStub(ProfileManager.class,
                  profileManagerMoRef);

            Future<Profile[]> future = new ClientFutureImpl<>();
            // The call does not block; it completes the future later, which the framework hands to
            // the next phase.
            profileManager.retrieveContent(dedupedIds.toArray(new ProfileId[0]), future);
            // This name must match the one passed to getFutureResult in phaseGetProfileResults.
            registerFuture("getProfileResults", future);
            // The deduplicated ids go to the next phase only so that they can be logged if SPBM
            // rejects them.
            return PHASES.phaseGetProfileResults(dedupedIds);
         }

      } catch (Exception e) {
         getLogger().error(e, "Error in phaseGetProfile");
         // Any failure here, including one from borrowing the handle, ends the activity with the
         // exception as its result.
         return finish(e);
      }
   }

   Phase phaseGetProfileResults(Collection<ProfileId> dedupedIds) {
      try {
         // A remote fault reaches this point wrapped in an ExecutionException.
         Profile[] profiles = getFutureResult("getProfileResults");
         if (getLogger().isDebugEnabled()) {
            for (Profile profile : profiles) {
               getLogger().debug("retrieved storage profile {0}: {1}", profile.getName(),
                     profile.getProfileId().getUniqueId());
            }
         }
         return finish(profiles);
      } catch (ExecutionException e) {
         Throwable cause = e.getCause();
         // An InvalidArgument fault is unwrapped, so callers get the SPBM fault itself; any other
         // cause finishes with the ExecutionException wrapper.
         if (cause instanceof InvalidArgument) {
            getLogger().error(cause,
                  "Error found in SPBM ProfileManager.retrieveContent. "
                        + "input profileIds={0}, deduped profileIds={1}",
                  Arrays.asList(profileIds), dedupedIds);
            return finish(e.getCause());
         }
         return finish(e);
      }
   }

   private List<ProfileId> deDupProfiles(ProfileId[] profileIds) {

      if (profileIds == null) {
         return Collections.emptyList();
      }
      // keyed by unique id so that duplicate profile ids collapse into one
      Map<String, ProfileId> profileMap = new HashMap<>(profileIds.length);
      // For ids whose unique ids are "a", "b", "a", the later "a" replaces the earlier one,
      // leaving two entries.
      for (ProfileId profileId : profileIds) {
         profileMap.put(profileId.getUniqueId(), profileId);
      }
      // The order follows HashMap iteration, not the input order.
      return new ArrayList<>(profileMap.values());
   }
}
