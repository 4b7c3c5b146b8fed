/*
 * Runs the storage fabric services against the beans that the host and storage-fabric Spring
 * contexts create. start() loads both XML files, registers the shared OverlapHook, and builds a
 * fixed inventory in the VcenterStandIn: datastores ds1, ds2 and ds3, hosts h1 and h2, clusters
 * c1, c2 and full, and one VM named vm. Each test builds vim specs with the local helpers and asks
 * sfVimUtil.placeVm for a placement on a cluster URI. It then passes the PlacementResult to a
 * StorageVirtualMachineService method, or to an activity submitted to the context's
 * SimpleActivityExecutor. The context, inventory and hook are static, so every test sees what
 * earlier tests added; a test that needs an untouched VM makes its own through vm(name).
 */
package com.vmware.vdcs.storagefabric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityExecutor;
import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityHookAdapter;
import com.vmware.vdcs.placement.api.FabricData;
import com.vmware.vdcs.storagefabric.activities.PopulateStorageVmCloneSpecActivity;
import com.vmware.vdcs.storagefabric.activities.PopulateStorageVmReConfigSpecActivity;
import com.vmware.vdcs.storagefabric.activities.PopulateStorageVmRelocateSpecActivity;
import com.vmware.vdcs.storagefabric.activities.QueryStorageProfileActivity;
import com.vmware.vdcs.storagefabric.activities.QueryVmProfileInfoActivity;
import com.vmware.vdcs.storagefabric.api.PlacementNoChangeException;
import com.vmware.vdcs.storagefabric.api.ProfileConfigInfo;
import com.vmware.vdcs.storagefabric.api.StorageFabricPlacementException;
import com.vmware.vdcs.storagefabric.api.StorageProfileComplianceResult;
import com.vmware.vdcs.storagefabric.api.StorageProfileException;
import com.vmware.vdcs.storagefabric.api.StorageVirtualMachineService;
import com.vmware.vdcs.storagefabric.util.SFVimSpecUtil;
import com.vmware.vdcs.storagefabric.util.SFVimSpecUtil.SfFabricDataType;
import com.vmware.vdcs.storagefabric.util.SFVimUtil;
import com.vmware.vim.binding.impl.vim.vm.ConfigSpecImpl;
import com.vmware.vim.binding.impl.vim.vm.RelocateSpecImpl;
import com.vmware.vim.binding.impl.vim.vm.device.VirtualDeviceSpecImpl;
import com.vmware.vim.binding.impl.vim.vm.device.VirtualDiskImpl;
import com.vmware.vim.binding.pbm.compliance.ComplianceResult.ComplianceStatus;
import com.vmware.vim.binding.pbm.profile.Profile;
import com.vmware.vim.binding.pbm.profile.ProfileId;
import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.binding.vim.vm.CloneSpec;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualCdrom;
import com.vmware.vim.binding.vim.vm.device.VirtualController;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vim.vm.device.VirtualNVDIMM;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

import standin.SpbmStandIn;
import standin.VcenterStandIn;

/** The storage fabric services, as the parts' context creates them, on the vCenter and SPBM stand-ins. */
class StorageFabricServicesTest {
   /**
    * Kept static and final so the very instance the context calls is the one
    * twoProfileQueriesNeverOverlap reads.
    */
   private static final OverlapHook overlap = new OverlapHook();
   private static GenericXmlApplicationContext context;
   private static VcenterStandIn vc;
   private static SpbmStandIn spbm;
   private static StorageVirtualMachineService service;
   private static SFVimUtil sfVimUtil;
   /**
    * Set once in start(); the cluster full has h2 and a single datastore, ds-full, added with 0,
    * and tests place onto it to get a DRS fault.
    */
   private static ManagedObjectReference ds1, ds2, ds3, h1, h2, c1, c2, full, vm;

   /** Counts how many profile queries run at once. */
   static class OverlapHook extends SimpleActivityHookAdapter {
      /**
       * Number of QueryVmProfileInfoActivity runs currently between beforeActivity and
       * afterActivity.
       */
      final AtomicInteger running = new AtomicInteger();
      /**
       * Highest value running has reached; accumulateAndGet with Math::max only ever raises it,
       * even when two hooks update at once.
       */
      final AtomicInteger most = new AtomicInteger();

      /**
       * Raises the count, then holds the activity for 200 ms, so a second query allowed to start
       * during that window would lift most to 2.
       */
      @Override
      public <T> Future<?> beforeActivity(SimpleActivity<T> activity) {
         if (activity instanceof QueryVmProfileInfoActivity) {
            most.accumulateAndGet(running.incrementAndGet(), Math::max);
            sleep(200);
         }
         return null;
      }

      @Override
      public <T> Future<?> afterActivity(SimpleActivity<T> activity) {
         // Lowers the count only for the same activity type that beforeActivity raised it for, so
         // running returns to 0 after each query.
         if (activity instanceof QueryVmProfileInfoActivity) {
            running.decrementAndGet();
         }
         return null;
      }
   }

   @BeforeAll
   static void start() {
      context = new GenericXmlApplicationContext();
      context.load("classpath:vdcs-host-context.xml", "classpath:vdcs-storagefabric-context.xml");
      // Registered before refresh(), so the hook already exists as a bean when the context creates
      // the beans that use it; the supplier hands back the shared instance instead of a new one.
      context.registerBean(OverlapHook.class, () -> overlap);
      context.refresh();
      vc = context.getBean(VcenterStandIn.class);
      spbm = context.getBean(SpbmStandIn.class);
      service = context.getBean(StorageVirtualMachineService.class);
      sfVimUtil = context.getBean("sfVimUtil", SFVimUtil.class);
      ds1 = vc.addDatastore("ds1", 100);
      ds2 = vc.addDatastore("ds2", 500);
      ds3 = vc.addDatastore("ds3", 300);
      h1 = vc.addHost("h1");
      h2 = vc.addHost("h2");
      c1 = vc.addCluster("c1", List.of(h1), List.of(ds1, ds2));
      c2 = vc.addCluster("c2", List.of(h2), List.of(ds3));
      // ds-full has no field of its own; the cluster full is reached only through its reference.
      full = vc.addCluster("full", List.of(h2), List.of(vc.addDatastore("ds-full", 0)));
      // Created last because it needs c1, h1 and ds1 to exist.
      vm = vm("vm");
   }

   @AfterAll
   static void stop() {
      context.close();
   }

   /**
    * Restores the interrupt flag instead of throwing, since the hook methods that call this cannot
    * throw InterruptedException.
    */
   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   /** A VM in c1 on h1 with its home and disks 2000 and 2001 on ds1. */
   private static ManagedObjectReference vm(String name) {
      // Keys 2000 and 2001 are the ones later tests bind to profiles, pin in adhere maps and
      // expect back from getVmDataStore.
      ManagedObjectReference ref = vc.addVm(name, c1, h1, ds1);
      vc.addDisk(ref, 2000, ds1);
      vc.addDisk(ref, 2001, ds1);
      return ref;
   }

   /**
    * Builds the URN that the services take: a reference of type Datastore, value d1 and server
    * GUID g becomes urn:vmomi:Datastore:d1:g.
    */
   private static URI uri(ManagedObjectReference ref) {
      return URI.create("urn:vmomi:" + ref.getType() + ":" + ref.getValue() + ":" + ref.getServerGuid());
   }

   /**
    * assertThrows fails the test if get() returns normally; the cause returned is the exception
    * the future completed with.
    */
   private static Throwable failure(Future<?> future) {
      return assertThrows(ExecutionException.class, future::get).getCause();
   }

   private static VirtualDeviceSpec spec(VirtualDevice device) {
      VirtualDeviceSpec spec = new VirtualDeviceSpecImpl();
      spec.setDevice(device);
      return spec;
   }

   /**
    * controllerKey may be null, and the backing is set only when a datastore is given, so disks
    * built with null come without a backing for the code under test to fill.
    */
   private static VirtualDiskImpl disk(int key, Integer controllerKey, ManagedObjectReference datastore) {
      VirtualDiskImpl disk = new VirtualDiskImpl();
      disk.setKey(key);
      disk.setControllerKey(controllerKey);
      if (datastore != null) {
         // The cast below holds because createDefaultBacking gives a FlatVer2BackingInfo, which
         // SFVimSpecUtilTest checks.
         disk.setBacking(SFVimSpecUtil.createDefaultBacking());
         ((VirtualDevice.FileBackingInfo) disk.getBacking()).setDatastore(datastore);
      }
      return disk;
   }

   /**
    * Every call uses the same name, CPU and memory values; only the devices vary.
    */
   private static ConfigSpec config(VirtualDevice... devices) {
      ConfigSpec config = new ConfigSpecImpl();
      config.setName("web");
      config.setNumCPUs(2);
      config.setMemoryMB(2048L);
      // Wraps each device in a spec with no operation set, in argument order, so deviceChange[i]
      // holds devices[i]; with no arguments the array is empty.
      config.setDeviceChange(Arrays.stream(devices).map(StorageFabricServicesTest::spec).toArray(VirtualDeviceSpec[]::new));
      return config;
   }

   /**
    * Works only for file-backed devices; any other backing makes the cast throw
    * ClassCastException.
    */
   private static ManagedObjectReference datastoreOf(VirtualDeviceSpec spec) {
      return ((VirtualDevice.FileBackingInfo) spec.getDevice().getBacking()).getDatastore();
   }

   /**
    * Copies into a mutable HashMap because populatePlacementSpec writes into the data map, as
    * placementSpecPrepared checks.
    */
   private static FabricData storageData(Map<String, Object> data) {
      return new FabricData(FabricData.Fabric.STORAGE, new HashMap<>(data));
   }

   /**
    * Blocks until vCenter answers, so every later step works on a finished PlacementResult.
    */
   private static PlacementResult place(ManagedObjectReference cluster, PlacementSpec spec) throws Exception {
      return sfVimUtil.placeVm(uri(cluster), spec).get();
   }

   /**
    * gold is set on the VM home and on disk 2000, silver on disk 2001 as the default policy, and
    * the NVDIMM 3000 gets no profile. Each device maps to its profile array text followed by its
    * default flag, so 3000 becomes "[]false".
    */
   @Test
   void storagePoliciesOfAVm() throws Exception {
      ProfileId gold = spbm.createProfile("gold");
      ProfileId silver = spbm.createProfile("silver");
      VirtualNVDIMM nvdimm = new VirtualNVDIMM();
      nvdimm.setKey(3000);
      vc.addDevice(vm, nvdimm);
      spbm.associateVm(vm, false, gold);
      spbm.associateDisk(vm, 2000, false, gold);
      spbm.associateDisk(vm, 2001, true, silver);
      spbm.associateDisk(vm, 3000, false);

      ProfileConfigInfo info = service.getProfileConfigInfo(uri(vm)).get();
      assertArrayEquals(new String[] { gold.getUniqueId() }, info.getProfile());
      Map<Integer, String> devices = Arrays.stream(info.getDeviceProfile()).collect(Collectors.toMap(
            ProfileConfigInfo.DeviceProfileInfo::getKey, d -> Arrays.toString(d.getProfile()) + d.isDefaultPolicy()));
      assertEquals(Map.of(2000, "[" + gold + "]false", 2001, "[" + silver + "]true", 3000, "[]false"), devices);

      // This VM has a VM-level association but none for disks 2000 and 2001, and the query must
      // fail with StorageProfileException.
      ManagedObjectReference unknownDisks = vm("unknown-disks");
      spbm.associateVm(unknownDisks, true);
      assertInstanceOf(StorageProfileException.class, failure(service.getProfileConfigInfo(uri(unknownDisks))));
   }

   /**
    * Two queries are submitted without waiting in between. The hook's 200 ms pause keeps the first
    * one running, so a peak of 1 shows the second started only after the first ended.
    */
   @Test
   void twoProfileQueriesNeverOverlap() throws Exception {
      ManagedObjectReference other = vc.addVm("other", c1, h1, ds2);
      spbm.associateVm(other, true);
      Future<ProfileConfigInfo> first = service.getProfileConfigInfo(uri(other));
      Future<ProfileConfigInfo> second = service.getProfileConfigInfo(uri(other));
      first.get();
      second.get();
      assertEquals(1, overlap.most.get());
   }

   /**
    * Covers four outcomes: compliant, nonCompliant with gold as the first violated policy, unknown
    * for a new VM with no association, and IllegalArgumentException for an empty URI.
    */
   @Test
   void storagePolicyCompliance() throws Exception {
      ManagedObjectReference violating = vm("violating");
      ProfileId gold = spbm.createProfile("gold");
      spbm.associateVm(vm, false, gold);
      spbm.associateVm(violating, false, gold);
      spbm.addViolation(violating, gold);

      assertEquals(ComplianceStatus.compliant, service.checkCompliance(uri(vm)).get().getComplianceStatus());
      StorageProfileComplianceResult result = service.checkCompliance(uri(violating)).get();
      assertEquals(ComplianceStatus.nonCompliant, result.getComplianceStatus());
      assertEquals(gold.getUniqueId(), result.getViolatedPolicies().get(0).getProfileId());
      assertEquals(ComplianceStatus.unknown, service.checkCompliance(uri(vm("unknown"))).get().getComplianceStatus());
      assertInstanceOf(IllegalArgumentException.class, failure(service.checkCompliance(URI.create(""))));
   }

   /**
    * Disks -1 and -2 go to placement without backings, and the data maps -2 back to an ISO CD-ROM.
    * The filled spec puts the home and disk -1 on ds2 with file name "[ds2]". It also swaps entry
    * 1 for that CD-ROM while keeping the datastore placement chose for it.
    */
   @Test
   void configSpecFilledFromAPlacementResult() throws Exception {
      VirtualCdrom cdrom = new VirtualCdrom();
      cdrom.setKey(-2);
      cdrom.setBacking(new VirtualCdrom.IsoBackingInfo());
      ConfigSpec config = config(disk(-1, null, null), disk(-2, null, null));
      PlacementResult placement = place(c1, SFVimSpecUtil.getCreateVmPlacementSpec(config));
      FabricData data = storageData(Map.of(SfFabricDataType.PLACEMENT_DISK_ISOCDROM_MAP.name(),
            new HashMap<>(Map.of(-2, cdrom))));

      ConfigSpec filled = service.populateVimConfigSpec(config, uri(c1), placement, data).get();
      assertEquals("[ds2]", filled.getFiles().getVmPathName());
      assertEquals(ds2, datastoreOf(filled.getDeviceChange()[0]));
      assertEquals("[ds2]", ((VirtualDisk.FlatVer2BackingInfo) filled.getDeviceChange()[0].getDevice().getBacking())
            .getFileName());
      assertEquals(cdrom, filled.getDeviceChange()[1].getDevice());
      assertEquals(ds2, datastoreOf(filled.getDeviceChange()[1]));

      // A config without a name is refused with IllegalArgumentException. A placement on full
      // carries a DRS fault and turns into StorageFabricPlacementException.
      ConfigSpec unnamed = config();
      unnamed.setName(null);
      assertInstanceOf(IllegalArgumentException.class, failure(service.populateVimConfigSpec(unnamed, uri(c1), placement, data)));
      PlacementResult fault = place(full, SFVimSpecUtil.getCreateVmPlacementSpec(config()));
      assertInstanceOf(StorageFabricPlacementException.class, failure(service.populateVimConfigSpec(config(), uri(full), fault, data)));
   }

   /**
    * Before placement, CD-ROM 3001 is swapped for the disk in PLACEMENT_ISOCDROM_DISK_MAP, and the
    * adhere map pins the VM home and disk 2000 to ds1.
    */
   @Test
   void placementSpecPrepared() throws Exception {
      VirtualCdrom cdrom = new VirtualCdrom();
      cdrom.setKey(3001);
      cdrom.setBacking(new VirtualCdrom.IsoBackingInfo());
      ConfigSpec config = new ConfigSpecImpl();
      config.setDeviceChange(new VirtualDeviceSpec[] { spec(cdrom), spec(disk(-1, null, null)) });
      FabricData data = storageData(Map.of(
            SfFabricDataType.PLACEMENT_ISOCDROM_DISK_MAP.name(), new HashMap<>(Map.of(3001, disk(3001, null, null))),
            SfFabricDataType.PLACEMENT_ADHERE_MAP.name(), new HashMap<>(Map.of("VM_HOME_DATASTORE", ds1, "2000", ds1))));
      PlacementSpec spec = SFVimSpecUtil.getReconfigVmPlacementSpec(vm, config);

      // The result has three entries: disk 3001 first, then the new disk, then disk 2000 added and
      // pinned to ds1.
      PlacementSpec prepared = service.populatePlacementSpec(uri(vm), uri(c1), List.of(data), spec).get();
      VirtualDeviceSpec[] devices = prepared.getConfigSpec().getDeviceChange();
      assertEquals(3, devices.length);
      assertEquals(3001, devices[0].getDevice().getKey());
      // The swapped-in disk carries the default persistent backing.
      assertEquals(SFVimSpecUtil.PERSISTENT_DISK, ((VirtualDisk.FlatVer2BackingInfo) devices[0].getDevice().getBacking()).getDiskMode());
      // populatePlacementSpec records the reverse map, disk key to CD-ROM, in the same FabricData,
      // ready for populateVimConfigSpec to swap the CD-ROM back later.
      assertEquals(Map.of(3001, cdrom), SFVimSpecUtil.getFabricData(data, SfFabricDataType.PLACEMENT_DISK_ISOCDROM_MAP.name()));
      assertEquals(2000, devices[2].getDevice().getKey());
      assertEquals(ds1, datastoreOf(devices[2]));
      assertEquals("[ds1]", prepared.getConfigSpec().getFiles().getVmPathName());
   }

   /**
    * The source config holds controller 1000 and disk 2000 on ds1, while the clone location holds
    * controller 7 and disk 9. The filled locator must use the target key 9, not 2000.
    */
   @Test
   void cloneSpecWithCrossVcDiskKeys() throws Exception {
      VirtualController sourceController = new VirtualController();
      sourceController.setKey(1000);
      VirtualController targetController = new VirtualController();
      targetController.setKey(7);
      ConfigSpec config = config(sourceController, disk(2000, 1000, ds1));
      CloneSpec clone = new CloneSpec();
      clone.setLocation(new RelocateSpecImpl());
      clone.getLocation().setDeviceChange(new VirtualDeviceSpec[] { spec(targetController), spec(disk(9, 7, null)) });
      PlacementResult placement = place(c1, SFVimSpecUtil.getCreateVmPlacementSpec(config));

      CloneSpec filled = context.getBean(SimpleActivityExecutor.class).submit(new PopulateStorageVmCloneSpecActivity(
            uri(vm), config, clone, uri(c1), placement, null)).get();
      RelocateSpec location = filled.getLocation();
      // The home goes to ds2 from placement, while the disk keeps ds1.
      assertEquals(ds2, location.getDatastore());
      assertEquals(9, location.getDisk()[0].getDiskId());
      assertEquals(ds1, location.getDisk()[0].getDatastore());
   }

   /**
    * Placement runs on c2. Disk 2000 is pinned to ds1 through the adhere map, disk 2001 is passed
    * as vCenter reports it, and only the new disk -1 lands on ds3.
    */
   @Test
   void reconfigureSpecKeepsAdheredDisks() throws Exception {
      // Reads disk 2001 as vCenter describes it, backing included, through a stub of the VM.
      VirtualDevice inVcenter = Arrays.stream(vc.createStub(com.vmware.vim.binding.vim.VirtualMachine.class, vm)
            .getConfig().getHardware().getDevice()).filter(d -> d.getKey() == 2001).findFirst().get();
      ConfigSpec config = config(disk(2000, null, ds1), inVcenter, disk(-1, null, null));
      PlacementResult placement = place(c2, SFVimSpecUtil.getReconfigVmPlacementSpec(vm, config));
      FabricData data = storageData(Map.of(SfFabricDataType.PLACEMENT_ADHERE_MAP.name(), new HashMap<>(Map.of("2000", ds1))));

      ConfigSpec filled = context.getBean(SimpleActivityExecutor.class).submit(
            new PopulateStorageVmReConfigSpecActivity(uri(vm), config, uri(c2), placement, data)).get();
      assertEquals("[ds3]", filled.getFiles().getVmPathName());
      assertEquals(ds1, datastoreOf(filled.getDeviceChange()[0]));
      assertEquals(ds1, datastoreOf(filled.getDeviceChange()[1]));
      assertEquals(ds3, datastoreOf(filled.getDeviceChange()[2]));
   }

   /**
    * With a null config and an empty RelocateSpec, the filled spec moves the home and both disks
    * to ds3 on host h2 in c2.
    */
   @Test
   void relocateSpecFromTheVmsDatastores() throws Exception {
      SimpleActivityExecutor executor = context.getBean(SimpleActivityExecutor.class);
      RelocateSpec relocate = new RelocateSpecImpl();
      PlacementResult placement = place(c2, SFVimSpecUtil.getRelocateVmPlacementSpec(vm, new RelocateSpecImpl()));
      RelocateSpec filled = executor.submit(new PopulateStorageVmRelocateSpecActivity(uri(vm), null, relocate,
            uri(c2), placement, null)).get();
      assertEquals(ds3, filled.getDatastore());
      assertEquals(h2, filled.getHost());
      assertEquals(Map.of(2000, ds3, 2001, ds3), Arrays.stream(filled.getDisk()).collect(Collectors.toMap(
            RelocateSpec.DiskLocator::getDiskId, RelocateSpec.DiskLocator::getDatastore)));

      // Relocating within c1, the VM's own cluster, must fail with PlacementNoChangeException.
      PlacementResult same = place(c1, SFVimSpecUtil.getRelocateVmPlacementSpec(vm, new RelocateSpecImpl()));
      assertInstanceOf(PlacementNoChangeException.class, failure(executor.submit(
            new PopulateStorageVmRelocateSpecActivity(uri(vm), null, new RelocateSpecImpl(), uri(c1), same, null))));
   }

   /**
    * Two ProfileId objects with the same unique id give one profile. An empty array gives an empty
    * result, and an unknown id fails with InvalidArgument.
    */
   @Test
   void storageProfilesRetrieved() throws Exception {
      SimpleActivityExecutor executor = context.getBean(SimpleActivityExecutor.class);
      ProfileId gold = spbm.createProfile("gold");
      ProfileId goldAgain = new ProfileId();
      goldAgain.setUniqueId(gold.getUniqueId());
      Profile[] profiles = executor.submit(new QueryStorageProfileActivity(new ProfileId[] { gold, goldAgain })).get();
      assertEquals(1, profiles.length);
      assertEquals("gold", profiles[0].getName());
      assertEquals(0, executor.submit(new QueryStorageProfileActivity(new ProfileId[0])).get().length);
      ProfileId unknown = new ProfileId();
      unknown.setUniqueId("unknown");
      assertInstanceOf(InvalidArgument.class, failure(executor.submit(new QueryStorageProfileActivity(new ProfileId[] { unknown }))));
   }

   /**
    * A null key map leaves disk keys as they are, so new disk -1 appears under "-1".
    * getVmDataStore keys the home under VM_HOME_DATASTORE and each disk by its key as text.
    */
   @Test
   void vCenterPlacementCalls() throws Exception {
      PlacementResult result = place(c1, SFVimSpecUtil.getCreateVmPlacementSpec(config(disk(-1, null, null))));
      SfPlacementResult placed = SFVimSpecUtil.parsePlacementResult(result, null);
      assertEquals(ds2, placed.getVmHomeDatastore());
      assertEquals(h1, placed.getVmHost());
      assertEquals(Map.of("-1", ds2), placed.getDiskDatastoreMap());
      assertEquals(c1, sfVimUtil.discoverVmClusterRpMoRef(uri(vm)));
      assertEquals(Map.of("VM_HOME_DATASTORE", ds1, "2000", ds1, "2001", ds1), sfVimUtil.getVmDataStore(uri(vm)));
      // A cluster whose only datastore was added with 0 returns a DRS fault, not a recommendation.
      assertTrue(place(full, SFVimSpecUtil.getCreateVmPlacementSpec(config())).getDrsFault() != null);
   }
}
