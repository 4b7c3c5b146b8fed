// Replaces the vim binding's TaskManager managed object: creation of extension-defined vCenter tasks.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;

public interface TaskManager {
   void createTask(ManagedObjectReference obj, String taskTypeId, String initiatedBy, boolean cancelable,
         String parentTaskKey, String activationId, Future<TaskInfo> cb);

   void createTaskWithEntityName(ManagedObjectReference obj, String entityName, String taskTypeId,
         String initiatedBy, boolean cancelable, String parentTaskKey, String activationId, Future<TaskInfo> cb);
}
