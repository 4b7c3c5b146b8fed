// Replaces the vmodl binding's KeyAnyValue data object: a key with a value of any type.
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;

public interface KeyAnyValue extends Serializable {
   String getKey();

   void setKey(String key);

   Object getValue();

   void setValue(Object value);
}
