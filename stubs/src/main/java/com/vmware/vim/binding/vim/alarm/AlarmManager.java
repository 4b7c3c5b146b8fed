// Replaces the vim binding's AlarmManager managed object.
package com.vmware.vim.binding.vim.alarm;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface AlarmManager {
   ManagedObjectReference[] getAlarm(ManagedObjectReference entity);

   ManagedObjectReference create(ManagedObjectReference entity, AlarmSpec spec);
}
