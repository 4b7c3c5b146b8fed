// Replaces the vim binding's DatastoreEventArgument implementation class.
package com.vmware.vim.binding.impl.vim.event;

import com.vmware.vim.binding.vim.event.DatastoreEventArgument;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Lacks the binding's getDatastore and setDatastore.
 */
public class DatastoreEventArgumentImpl extends EntityEventArgumentImpl implements DatastoreEventArgument {
   private static final long serialVersionUID = 1L;

   public DatastoreEventArgumentImpl(String name, ManagedObjectReference ref) {
      super(name, ref);
   }
}
