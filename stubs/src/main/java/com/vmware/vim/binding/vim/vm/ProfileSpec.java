// Replaces the vim binding's ProfileSpec data object, the base of the storage profile specs of a VM or disk.
package com.vmware.vim.binding.vim.vm;

import java.io.Serializable;

public class ProfileSpec implements Serializable {
   private static final long serialVersionUID = 1L;
}
