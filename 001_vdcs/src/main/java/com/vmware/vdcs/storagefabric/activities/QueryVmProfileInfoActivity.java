/*
 * Looks up the storage policy profiles associated with one vCenter VM and with each of its virtual
 * disks and NVDIMMs, and finishes with a ProfileConfigInfo describing them. The work runs as three
 * phases chained through PHASES. The first sends an asynchronous SPBM query for the VM. The second
 * reads that answer, loads the VM's hardware list and sends one query per disk or NVDIMM. The
 * third collects each device's answer. Queries and answers meet through futures registered under
 * string keys, and one ProfileConfigInfo is passed along and filled in place.
 */
package com.vmware.vdcs.storagefabric.activities;

import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vdcs.storagefabric.api.ProfileConfigInfo;
import com.vmware.vdcs.storagefabric.api.ProfileConfigInfo.DeviceProfileInfo;
import com.vmware.vdcs.storagefabric.api.StorageProfileException;
import com.vmware.vdcs.storagefabric.impl.StorageProfileService;
import com.vmware.vdcs.storagefabric.util.SFVimSpecUtil;
import com.vmware.vim.binding.impl.pbm.ServerObjectRefImpl;
import com.vmware.vim.binding.pbm.ServerObjectRef;
import com.vmware.vim.binding.pbm.ServerObjectRef.ObjectType;
import com.vmware.vim.binding.pbm.fault.PBMFault;
import com.vmware.vim.binding.pbm.profile.ProfileId;
import com.vmware.vim.binding.pbm.profile.ProfileManager;
import com.vmware.vim.binding.pbm.profile.QueryProfileResult;
import com.vmware.vim.binding.pbm.profile.QueryProfileResultInternal;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vim.vm.ConfigInfo;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vim.vm.device.VirtualNVDIMM;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandleFactory;
import com.vmware.vsphere.vcde.vspheremgmt.spbm.SpbmHandle;
import com.vmware.vsphere.vcde.vspheremgmt.spbm.SpbmHandleFactory;
import com.vmware.vsphere.vcde.vspheremgmt.util.IdUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import lombok.SneakyThrows;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;

@TransientActivity
public class QueryVmProfileInfoActivity extends
      SimpleActivity<ProfileConfigInfo> {

   @Autowired
   private VcVimHandleFactory vcVimHandleFactory;

   @Autowired
   private SpbmHandleFactory spbmHandleFactory;

   public QueryVmProfileInfoActivity() {
   }

   /**
    * Phase handle for this class; each phase returns a call on it to name which phase comes next
    * and with what arguments.
    */
   private static final QueryVmProfileInfoActivity PHASES = Phases.of(QueryVmProfileInfoActivity.class);

   /**
    * VM reference given to the constructor; it stays null when the no-argument constructor is
    * used, and phaseGetVmHomeProfile copies it into the result and turns it into a managed object
    * reference.
    */
   URI vmUri = null;

   /**
    * Each instance gets two fresh random UUID strings for the two ids passed to SimpleActivity.
    */
   public QueryVmProfileInfoActivity(URI vmUri) {
      super(UUID.randomUUID().toString(), UUID.randomUUID().toString());
      this.vmUri = vmUri;
   }

   @Override
   public Phase phaseBegin() {
      // Always starts with the VM-level query.
      return PHASES.phaseGetVmHomeProfile();
   }

   /**
    * SneakyThrows lets checked exceptions from the SPBM calls leave the method without being
    * declared.
    */
   @SneakyThrows
   Phase phaseGetVmHomeProfile() {
      ProfileConfigInfo info = new ProfileConfigInfo();

      info.setVm(vmUri);

      // The SPBM handle is borrowed only to send the request and is closed when the block ends,
      // before the answer is read in the next phase.
      try (final SpbmHandle spbmHandle = spbmHandleFactory.borrowSpbmHandle();) {
         ManagedObjectReference profileManagerMoRef = new ManagedObjectReference(StorageProfileService.PROFILE_MANAGER_MOREF_TYPE,
               "ProfileManager");
         ProfileManager profileManager = spbmHandle.getClient().createStub(ProfileManager.class, profileManagerMoRef);

         ManagedObjectReference vmMoRef = IdUtils.getMoRef(vmUri);

         // Get Associated Profiles for VM
         ServerObjectRef vmSvrObjRef = SFVimSpecUtil.convertToServerObjectRef(vmMoRef);
         // The query is asynchronous: its result lands in this future, which is registered under
         // the key "getVm" so phaseGetVm can read it.
         Future<QueryProfileResult[]> future = new ClientFutureImpl<QueryProfileResult[]>();
         profileManager.queryAssociatedProfiles(new ServerObjectRef[] { vmSvrObjRef }, future);
         registerFuture("getVm", future);

         return PHASES.phaseGetVm(vmMoRef, info);
      }
   }

   @SneakyThrows
   Phase phaseGetVm(ManagedObjectReference vmMoRef, ProfileConfigInfo info) {

      // Reads the answer registered under "getVm" in the previous phase.
      QueryProfileResult[] vmProfileResults = getUncheckedFutureResult("getVm");
      // A null or empty result array yields null here, and getAssociatedProfile then returns an
      // empty array, so a VM with no association ends with an empty profile array rather than
      // null.
      QueryProfileResult vmProfileResult = getQueryProfileResult(vmProfileResults);
      info.setProfile(getAssociatedProfile(vmProfileResult));
      // Only the internal result type carries the default-policy flag; for any other type info
      // keeps its false default.
      if (vmProfileResult instanceof QueryProfileResultInternal) {
         info.setDefaultPolicy(((QueryProfileResultInternal) vmProfileResult).getDefaultPolicy());
      }

      // Fetch device info
      VirtualMachine vcVm = null;
      // The inventory handle is held just long enough to load the VM object.
      try (VcVimHandle handle = vcVimHandleFactory.borrow()) {
         vcVm = handle.getInventory().getVm(vmMoRef);
      }
      ConfigInfo configInfo = vcVm.getConfig();
      // Without a config the activity finishes with a null result, dropping the VM profile already
      // collected.
      if (configInfo == null) {
         return finish((ProfileConfigInfo) null);
      }

      VirtualDevice[] devices = configInfo.getHardware().getDevice();

      ManagedObjectReference profileManagerMoRef = new ManagedObjectReference(StorageProfileService.PROFILE_MANAGER_MOREF_TYPE,
            "ProfileManager");

      try (final SpbmHandle spbmHandle = spbmHandleFactory.borrowSpbmHandle();) {
         ProfileManager profileManager = spbmHandle.getClient().createStub(ProfileManager.class, profileManagerMoRef);

         // Get Associated Profiles for each device
         Set<DeviceProfileInfo> deviceProfileInfos = new HashSet<ProfileConfigInfo.DeviceProfileInfo>();
         for (VirtualDevice virtualDevice : devices) {
            // Only disks and NVDIMMs get a profile query; every other device type is skipped.
            if (virtualDevice instanceof VirtualDisk || virtualDevice instanceof VirtualNVDIMM) {
               DeviceProfileInfo deviceProfileInfo = new DeviceProfileInfo();
               deviceProfileInfo.setKey(virtualDevice.getKey());

               // SPBM names a device by the VM's managed object value and the device key joined by
               // a colon, e.g. VM value vm-42 and key 2000 give vm-42:2000.
               ServerObjectRef diskSvrObjRef = new ServerObjectRefImpl(
                     ObjectType.virtualDiskId.toString(), vmMoRef.getValue()
                           + ":" + virtualDevice.getKey(), null);
               Future<QueryProfileResult[]> future = new ClientFutureImpl<QueryProfileResult[]>();
               profileManager.queryAssociatedProfiles(new ServerObjectRef[] { diskSvrObjRef }, future);
               // Each device's future is keyed by its device key as text, e.g. "2000", which
               // phaseGetDiskProfiles uses to fetch it back.
               registerFuture(String.valueOf(deviceProfileInfo.getKey()), future);
               deviceProfileInfos.add(deviceProfileInfo);
            }
         }

         // The array holds the same DeviceProfileInfo objects as the set, so profiles filled in
         // later by phaseGetDiskProfiles appear in info without rebuilding it.
         info.setDeviceProfile(deviceProfileInfos.toArray(new DeviceProfileInfo[0]));
         // No Device, no need to wait.
         if (deviceProfileInfos.size() > 0) {
            return PHASES.phaseGetDiskProfiles(info, deviceProfileInfos);
         } else {
            return finish(info);
         }
      }
   }

   Phase phaseGetDiskProfiles(ProfileConfigInfo info,
         Set<DeviceProfileInfo> deviceProfileInfos) {
      try {
         // Waits on the futures one device at a time; the first failing query ends the loop and
         // the phase.
         for (DeviceProfileInfo deviceProfileInfo : deviceProfileInfos) {
            QueryProfileResult[] diskProfileResults = getFutureResult(String
                  .valueOf(deviceProfileInfo.getKey()));
            QueryProfileResult diskProfileResult = getQueryProfileResult(diskProfileResults);
            deviceProfileInfo.setProfile(getAssociatedProfile(diskProfileResult));
            if (diskProfileResult instanceof QueryProfileResultInternal) {
               deviceProfileInfo.setDefaultPolicy(((QueryProfileResultInternal) diskProfileResult).getDefaultPolicy());
            }
         }

         return finish(info);
      } catch (ExecutionException e) {
         // The SPBM failure is the cause of the ExecutionException; it is logged before the
         // activity finishes with an error.
         Throwable throwable = e.getCause();
         getLogger().error(throwable, "Error from SPBM to get the related storage profiles for the selected VM.");
         // A PBM fault is wrapped in StorageProfileException; any other cause is finished with as
         // is.
         if (throwable instanceof PBMFault) {
            return finish(new StorageProfileException(throwable));
         } else {
            return finish(throwable);
         }
      }
   }

   /**
    * Returns the single result expected for a one-object query, or null when the array is null or
    * empty; the length check runs only when Java assertions are enabled.
    */
   private QueryProfileResult getQueryProfileResult(QueryProfileResult[] vmProfileResults) {
      if (ArrayUtils.isEmpty(vmProfileResults)) {
         return null;
      }
      assert vmProfileResults.length == 1;
      return vmProfileResults[0];
   }

   /**
    * Collects the unique id of each associated profile; a null result or null id array gives an
    * empty array, never null.
    */
   private String[] getAssociatedProfile(QueryProfileResult vmProfileResult) {
      List<String> profiles = new ArrayList<String>();
      if (vmProfileResult != null && vmProfileResult.getProfileId() != null) {
         for (ProfileId profileId : vmProfileResult.getProfileId()) {
            profiles.add(profileId.getUniqueId());
         }
      }
      return profiles.toArray(new String[0]);
   }
}
