// Replaces the vmodl binding's PropertyCollector type, here only the holder of Change.Op.
package com.vmware.vim.binding.vmodl.query;

public interface PropertyCollector {
   interface Change {
      enum Op {
         add, remove, assign, indirectRemove
      }
   }
}
