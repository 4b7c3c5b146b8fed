/*
 * Checks static helpers of SFVimSpecUtil on hand-built vim objects. It covers the placement spec
 * builders for create, relocate and clone, reading a PlacementResult back into an
 * SfPlacementResult, matching disk keys across vCenters, and converting a reference to a server
 * object reference.
 */
package com.vmware.vdcs.storagefabric.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vdcs.storagefabric.SfPlacementResult;
import com.vmware.vim.binding.impl.vim.vm.ConfigSpecImpl;
import com.vmware.vim.binding.impl.vim.vm.RelocateSpecImpl;
import com.vmware.vim.binding.impl.vim.vm.device.VirtualDeviceSpecImpl;
import com.vmware.vim.binding.impl.vim.vm.device.VirtualDiskImpl;
import com.vmware.vim.binding.vim.cluster.Action;
import com.vmware.vim.binding.vim.cluster.PlacementAction;
import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.binding.vim.cluster.Recommendation;
import com.vmware.vim.binding.vim.vm.CloneSpec;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualController;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SFVimSpecUtilTest {
   /**
    * References with a server GUID, so they can appear in URN-shaped keys.
    */
   private static final ManagedObjectReference VM = new ManagedObjectReference("VirtualMachine", "vm-1", "vc");
   private static final ManagedObjectReference DS1 = new ManagedObjectReference("Datastore", "datastore-1", "vc");
   private static final ManagedObjectReference DS2 = new ManagedObjectReference("Datastore", "datastore-2", "vc");

   private static VirtualDeviceSpec spec(VirtualDevice device) {
      VirtualDeviceSpec spec = new VirtualDeviceSpecImpl();
      spec.setDevice(device);
      return spec;
   }

   /**
    * Disks get a controller key and unit number but no backing, so the builders have one to fill.
    */
   private static VirtualDiskImpl disk(int key, int controllerKey, int unit) {
      VirtualDiskImpl disk = new VirtualDiskImpl();
      disk.setKey(key);
      disk.setControllerKey(controllerKey);
      disk.setUnitNumber(unit);
      return disk;
   }

   private static VirtualController controller(int key, int bus) {
      VirtualController controller = new VirtualController();
      controller.setKey(key);
      controller.setBusNumber(bus);
      return controller;
   }

   /**
    * The default backing is FlatVer2BackingInfo in PERSISTENT_DISK mode with an empty file name.
    */
   private static void assertDefaultBacking(VirtualDeviceSpec spec) {
      VirtualDisk.FlatVer2BackingInfo backing = (VirtualDisk.FlatVer2BackingInfo) spec.getDevice().getBacking();
      assertEquals(SFVimSpecUtil.PERSISTENT_DISK, backing.getDiskMode());
      assertEquals("", backing.getFileName());
   }

   /**
    * Each builder fills missing disk backings in the spec it is given, in place, which is why the
    * assertions read the caller's own objects.
    */
   @Test
   void placementSpecsGetDefaultDiskBackings() {
      ConfigSpec config = new ConfigSpecImpl();
      config.setDeviceChange(new VirtualDeviceSpec[] { spec(disk(2000, 1000, 0)) });
      // A create spec keeps the same ConfigSpec object and gets a key with the
      // urn:vmomi:VirtualMachine: prefix.
      PlacementSpec create = SFVimSpecUtil.getCreateVmPlacementSpec(config);
      assertEquals("create", create.getPlacementType());
      assertSame(config, create.getConfigSpec());
      assertTrue(create.getKey().startsWith("urn:vmomi:VirtualMachine:"));
      assertDefaultBacking(config.getDeviceChange()[0]);

      // Relocate and clone specs carry the VM reference, and their disk changes sit in the
      // RelocateSpec.
      RelocateSpec relocate = new RelocateSpecImpl();
      relocate.setDeviceChange(new VirtualDeviceSpec[] { spec(disk(2001, 1000, 1)) });
      PlacementSpec move = SFVimSpecUtil.getRelocateVmPlacementSpec(VM, relocate);
      assertEquals("relocate", move.getPlacementType());
      assertEquals(VM, move.getVm());
      assertDefaultBacking(relocate.getDeviceChange()[0]);

      CloneSpec clone = new CloneSpec();
      clone.setLocation(new RelocateSpecImpl());
      clone.getLocation().setDeviceChange(new VirtualDeviceSpec[] { spec(disk(2002, 1000, 2)) });
      assertEquals("clone", SFVimSpecUtil.getCloneVmPlacementSpec(VM, clone).getPlacementType());
      assertDefaultBacking(clone.getLocation().getDeviceChange()[0]);
   }

   /**
    * One recommendation with one PlacementAction puts the home on DS1 and disk 2000 on DS2.
    */
   @Test
   void parsePlacementResultMapsDiskKeys() {
      RelocateSpecImpl.DiskLocatorImpl locator = new RelocateSpecImpl.DiskLocatorImpl();
      locator.setDiskId(2000);
      locator.setDatastore(DS2);
      RelocateSpecImpl placed = new RelocateSpecImpl();
      placed.setDatastore(DS1);
      placed.setDisk(new RelocateSpec.DiskLocator[] { locator });
      PlacementAction action = new PlacementAction();
      action.setRelocateSpec(placed);
      Recommendation recommendation = new Recommendation();
      recommendation.setAction(new Action[] { action });
      PlacementResult result = new PlacementResult();
      result.setRecommendations(new Recommendation[] { recommendation });

      // With the map {2000→7}, disk 2000 is reported under "7": the key is translated through the
      // map, then turned into text.
      SfPlacementResult parsed = SFVimSpecUtil.parsePlacementResult(result, Map.of(2000, 7));
      assertEquals(DS1, parsed.getVmHomeDatastore());
      assertEquals(Map.of("7", DS2), parsed.getDiskDatastoreMap());
   }

   /**
    * Source controller 1000 and target controller 5 both use bus 1, so source disk 2000 at unit 3
    * matches target disk 7 at unit 3. Target disk 8 at unit 4 has no source disk and is left out.
    */
   @Test
   void crossVcDiskKeysMatchByControllerBusAndUnit() {
      ConfigSpec config = new ConfigSpecImpl();
      config.setDeviceChange(new VirtualDeviceSpec[] { spec(controller(1000, 1)), spec(disk(2000, 1000, 3)) });
      RelocateSpec relocate = new RelocateSpecImpl();
      relocate.setDeviceChange(new VirtualDeviceSpec[] { spec(controller(5, 1)), spec(disk(7, 5, 3)),
            spec(disk(8, 5, 4)) });
      assertEquals(Map.of(2000, 7), SFVimSpecUtil.mappingDiskKeysForCrossVcRelcate(config, relocate));
   }

   /**
    * A VirtualMachine reference becomes object type "virtualMachine", and a HostSystem reference
    * is refused with IllegalArgumentException.
    */
   @Test
   void serverObjectRefRefusesUnsupportedType() {
      assertEquals("virtualMachine", SFVimSpecUtil.convertToServerObjectRef(VM).getObjectType());
      assertThrows(IllegalArgumentException.class, () -> SFVimSpecUtil
            .convertToServerObjectRef(new ManagedObjectReference("HostSystem", "host-1")));
   }
}
