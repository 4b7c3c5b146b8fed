// Replaces the vim binding's ManagedEntity managed object type, here only the holder of its Status enum.
package com.vmware.vim.binding.vim;

public interface ManagedEntity {
   enum Status {
      gray, green, yellow, red
   }
}
