// Replaces the vim binding's OptionValue data object: a key and its value.
package com.vmware.vim.binding.vim.option;

import java.io.Serializable;

public interface OptionValue extends Serializable {
   String getKey();

   void setKey(String key);

   Object getValue();

   void setValue(Object value);
}
