// Replaces the vim binding's AlarmInfo data object: an alarm's spec plus its key, alarm and entity.
package com.vmware.vim.binding.vim.alarm;

import com.vmware.vim.binding.impl.vim.alarm.AlarmSpecImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Only key, alarm and entity are kept; the vSphere AlarmInfo also records who last changed the
 * alarm and when.
 */
public class AlarmInfo extends AlarmSpecImpl {
   private static final long serialVersionUID = 1L;

   private String key;
   private ManagedObjectReference alarm;
   private ManagedObjectReference entity;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public ManagedObjectReference getAlarm() {
      return alarm;
   }

   public void setAlarm(ManagedObjectReference alarm) {
      this.alarm = alarm;
   }

   public ManagedObjectReference getEntity() {
      return entity;
   }

   public void setEntity(ManagedObjectReference entity) {
      this.entity = entity;
   }
}
