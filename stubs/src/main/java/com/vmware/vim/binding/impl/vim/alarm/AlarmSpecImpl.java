// Replaces the vim binding's AlarmSpec implementation class.
package com.vmware.vim.binding.impl.vim.alarm;

import com.vmware.vim.binding.vim.alarm.AlarmExpression;
import com.vmware.vim.binding.vim.alarm.AlarmSpec;

/**
 * Keeps only name, systemName, description, enabled and expression; the vSphere AlarmSpec also
 * carries action, actionFrequency and setting, which are absent here.
 */
public class AlarmSpecImpl implements AlarmSpec {
   private static final long serialVersionUID = 1L;

   private String name;
   private String systemName;
   private String description;
   private boolean enabled;
   private AlarmExpression expression;

   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }

   @Override
   public String getSystemName() {
      return systemName;
   }

   @Override
   public void setSystemName(String systemName) {
      this.systemName = systemName;
   }

   @Override
   public String getDescription() {
      return description;
   }

   @Override
   public void setDescription(String description) {
      this.description = description;
   }

   @Override
   public boolean isEnabled() {
      return enabled;
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public AlarmExpression getExpression() {
      return expression;
   }

   @Override
   public void setExpression(AlarmExpression expression) {
      this.expression = expression;
   }
}
