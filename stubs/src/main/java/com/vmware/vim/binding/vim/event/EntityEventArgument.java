// Replaces the vim binding's EntityEventArgument data object: the named entity an event refers to.
package com.vmware.vim.binding.vim.event;

import java.io.Serializable;

public interface EntityEventArgument extends Serializable {
   String getName();
}
