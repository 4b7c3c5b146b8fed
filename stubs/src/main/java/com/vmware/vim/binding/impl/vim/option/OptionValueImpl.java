// Replaces the vim binding's OptionValue implementation class.
package com.vmware.vim.binding.impl.vim.option;

import com.vmware.vim.binding.vim.option.OptionValue;

public class OptionValueImpl implements OptionValue {
   private static final long serialVersionUID = 1L;

   private String key;
   private Object value;

   @Override
   public String getKey() {
      return key;
   }

   @Override
   public void setKey(String key) {
      this.key = key;
   }

   @Override
   public Object getValue() {
      return value;
   }

   @Override
   public void setValue(Object value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return key + "=" + value;
   }
}
