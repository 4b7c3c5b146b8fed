// Replaces the vim binding's Task managed object: the calls the project makes on a vCenter task.
package com.vmware.vim.binding.vim;

import com.vmware.vim.vmomi.core.Future;

public interface Task {
   void setState(TaskInfo.State state, Object result, Exception fault, Future<Void> cb);

   void UpdateProgress(int percentDone, Future<Void> cb);

   void cancel(Future<Void> cb);

   TaskInfo getInfo();

   void getInfo(Future<TaskInfo> cb);
}
