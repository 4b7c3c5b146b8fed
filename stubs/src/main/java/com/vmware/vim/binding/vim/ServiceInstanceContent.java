// Replaces the vim binding's ServiceInstanceContent: references to the vCenter's managers.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.Serializable;

/**
 * Keeps only three manager references, while the vSphere ServiceInstanceContent has many more,
 * such as rootFolder and propertyCollector.
 */
public class ServiceInstanceContent implements Serializable {
   private static final long serialVersionUID = 1L;

   private ManagedObjectReference taskManager;
   private ManagedObjectReference eventManager;
   private ManagedObjectReference alarmManager;

   public ManagedObjectReference getTaskManager() {
      return taskManager;
   }

   public void setTaskManager(ManagedObjectReference taskManager) {
      this.taskManager = taskManager;
   }

   public ManagedObjectReference getEventManager() {
      return eventManager;
   }

   public void setEventManager(ManagedObjectReference eventManager) {
      this.eventManager = eventManager;
   }

   public ManagedObjectReference getAlarmManager() {
      return alarmManager;
   }

   public void setAlarmManager(ManagedObjectReference alarmManager) {
      this.alarmManager = alarmManager;
   }
}
