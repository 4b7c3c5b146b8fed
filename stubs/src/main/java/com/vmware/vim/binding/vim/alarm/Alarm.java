// Replaces the vim binding's Alarm managed object.
package com.vmware.vim.binding.vim.alarm;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface Alarm {
   AlarmInfo getInfo();

   void reconfigure(AlarmSpec spec);

   ManagedObjectReference _getRef();
}
