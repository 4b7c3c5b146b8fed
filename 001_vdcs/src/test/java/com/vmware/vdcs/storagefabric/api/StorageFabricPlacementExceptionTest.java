/*
 * Builds a DrsFaults with one fault on a disk and two on a VM, and checks that
 * StorageFabricPlacementException turns each fault into one LocalizableMessage. The messages are
 * formatted from the vdcs-storagefabric bundle, and their default texts are joined after the given
 * prefix to form getMessage().
 */
package com.vmware.vdcs.storagefabric.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vim.binding.vim.cluster.DrsFaults;
import com.vmware.vim.binding.vim.fault.GenericDrsFault;
import com.vmware.vim.binding.vim.fault.InsufficientStorageSpace;
import com.vmware.vim.binding.vim.fault.StorageVmotionIncompatible;
import com.vmware.vim.binding.vim.vm.device.VirtualDiskId;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class StorageFabricPlacementExceptionTest {
   /**
    * The bundle the messages come from, read here as well so that expected texts follow any change
    * to its wording.
    */
   private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("vdcs-storagefabric");

   /**
    * Formats a bundle entry with positional arguments; insufficient_storagespace with
    * vm.toString() fills {0} with that text.
    */
   private static String text(String key, Object... args) {
      return MessageFormat.format(BUNDLE.getString(key), args);
   }

   @Test
   void oneLocalizedMessagePerDrsFault() {
      ManagedObjectReference vm = new ManagedObjectReference("VirtualMachine", "vm-1");
      ManagedObjectReference ds = new ManagedObjectReference("Datastore", "datastore-1");
      StorageVmotionIncompatible incompatible = new StorageVmotionIncompatible("not shared");
      incompatible.setDatastore(ds);
      VirtualDiskId disk = new VirtualDiskId();
      disk.setDiskId(2000);
      // A FaultsByVirtualDisk is stored in the FaultsByVm array below, so disk faults and VM
      // faults come through the same list.
      DrsFaults.FaultsByVirtualDisk byDisk = new DrsFaults.FaultsByVirtualDisk();
      byDisk.setVm(vm);
      byDisk.setDisk(disk);
      byDisk.setFault(new Exception[] { incompatible });
      DrsFaults.FaultsByVm byVm = new DrsFaults.FaultsByVm();
      byVm.setVm(vm);
      byVm.setFault(new Exception[] { new InsufficientStorageSpace(), new GenericDrsFault("no host") });
      DrsFaults faults = new DrsFaults();
      // Faults come out in array order: the disk entry's one fault, then the VM entry's two,
      // giving three messages.
      faults.setFaultsByVm(new DrsFaults.FaultsByVm[] { byDisk, byVm });

      StorageFabricPlacementException e = new StorageFabricPlacementException("Placement failed. ", faults);

      List<LocalizableMessage> messages = e.getMessages();
      assertEquals(3, messages.size());
      // The disk message takes the VM, the disk id as the text "2000", the datastore and the
      // fault's reason, in that order.
      String first = text("storage_vmotion_incompatible_datastore", vm.toString(), "2000", ds.toString(), "not shared");
      String second = text("insufficient_storagespace", vm.toString());
      String third = text("generic_drs_error", "no host");
      assertEquals(first, messages.get(0).getDefaultMessage());
      assertEquals(second, messages.get(1).getDefaultMessage());
      assertEquals(third, messages.get(2).getDefaultMessage());
      // The prefix and the three texts are joined with no separator between them.
      assertEquals("Placement failed. " + first + second + third, e.getMessage());
   }
}
