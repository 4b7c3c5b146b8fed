// Replaces the vim binding's AlarmSpec data object: the definition of an alarm.
package com.vmware.vim.binding.vim.alarm;

import java.io.Serializable;

public interface AlarmSpec extends Serializable {
   String getName();

   void setName(String name);

   String getSystemName();

   void setSystemName(String systemName);

   String getDescription();

   void setDescription(String description);

   boolean isEnabled();

   void setEnabled(boolean enabled);

   AlarmExpression getExpression();

   void setExpression(AlarmExpression expression);
}
