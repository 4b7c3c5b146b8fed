// Replaces the vmodl binding's TypeName: the name of a vmodl type.
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

public interface TypeName extends Serializable {
   String getName();
}
