// Replaces the vim binding's DatastoreEventArgument data object.
package com.vmware.vim.binding.vim.event;

public interface DatastoreEventArgument extends EntityEventArgument {
}
