// Replaces the vim binding's EventManager managed object.
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.vmomi.core.Future;

public interface EventManager {
   void postEvent(Event event, TaskInfo taskInfo, Future<Void> cb);
}
