/*
 * Checks that DatastorePath.parse splits "[name] folder/file" text, and that VmdkDatastorePath
 * builds the same full path back, also for a file in the datastore root.
 */
package com.vmware.vdcs.storagefabric.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.vdcs.storagefabric.util.VimSpecUtils.DatastorePath;
import com.vmware.vdcs.storagefabric.util.VimSpecUtils.VmdkDatastorePath;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import org.junit.jupiter.api.Test;

class VimSpecUtilsTest {
   private static final ManagedObjectReference DS = new ManagedObjectReference("Datastore", "datastore-1");

   @Test
   void datastorePathParses() {
      // The bracketed name is the datastore, the part before the last slash is the path, and the
      // rest is the file name.
      DatastorePath path = DatastorePath.parse("[gold] vm-1/disk_1.vmdk");
      assertEquals("gold", path.getDatastoreName());
      assertEquals("vm-1", path.getPathName());
      assertEquals("disk_1.vmdk", path.getFullFileName());
      assertEquals("[gold] vm-1/disk_1.vmdk", new VmdkDatastorePath(DS, path).getVimFullPath());
      // Text without a bracketed datastore name is refused.
      assertThrows(IllegalArgumentException.class, () -> DatastorePath.parse("gold/vm-1/disk_1.vmdk"));
   }

   @Test
   void pathsOfAFileInTheDatastoreRoot() {
      // With a null folder, the base name "disk" gets .vmdk added and no folder part, so the full
      // path is "[gold] disk.vmdk" and the relative path "disk.vmdk".
      VmdkDatastorePath built = new VmdkDatastorePath(DS, "gold", null, "disk");
      assertEquals("[gold] disk.vmdk", built.getVimFullPath());
      assertEquals("disk.vmdk", built.getRelativePath());
      // Parsing the same text yields the same two paths as building it from parts.
      VmdkDatastorePath parsed = new VmdkDatastorePath(DS, DatastorePath.parse("[gold] disk.vmdk"));
      assertEquals("[gold] disk.vmdk", parsed.getVimFullPath());
      assertEquals("disk.vmdk", parsed.getRelativePath());
   }
}
