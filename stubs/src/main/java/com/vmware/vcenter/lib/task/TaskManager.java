// Replaces the vCenter task library's TaskManager bean: an in-memory, thread-safe task registry.
package com.vmware.vcenter.lib.task;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TaskManager {
   private final Map<UUID, TaskInfo<Object>> tasks = new ConcurrentHashMap<>();

   public TaskInfo<?> createTask(UUID taskId, String taskType, String initiatedBy, String target,
         String targetName, boolean cancelable) {
      TaskInfo<Object> task = new TaskInfo<>(taskId, taskType, initiatedBy, target, targetName, cancelable);
      if (tasks.putIfAbsent(taskId, task) != null) {
         throw new IllegalStateException("Task " + taskId + " already exists");
      }
      return task;
   }

   public void startTask(UUID taskId) {
      TaskInfo<Object> task = find(taskId);
      synchronized (task) {
         task.setState(TaskState.RUNNING);
      }
   }

   /** Progress reported on a queued task means its work has begun: it is running from then on. */
   public void setProgress(UUID taskId, int progress) {
      TaskInfo<Object> task = find(taskId);
      synchronized (task) {
         if (task.getState() == TaskState.SUCCESS || task.getState() == TaskState.ERROR) {
            return;
         }
         if (task.getState() == TaskState.QUEUED) {
            task.setState(TaskState.RUNNING);
         }
         task.setProgress(progress);
      }
   }

   public void completeTask(UUID taskId, TaskState state, Exception error) {
      if (state != TaskState.SUCCESS && state != TaskState.ERROR) {
         throw new IllegalArgumentException("A task completes with SUCCESS or ERROR, not " + state);
      }
      TaskInfo<Object> task = find(taskId);
      synchronized (task) {
         task.setState(state);
         task.setError(state == TaskState.ERROR ? error : null);
         if (state == TaskState.SUCCESS) {
            task.setProgress(100);
         }
      }
   }

   public void cancel(UUID taskId) {
      TaskInfo<Object> task = find(taskId);
      synchronized (task) {
         if (task.isCancelable()) {
            task.setCancelled(true);
         }
      }
   }

   public TaskInfo<?> getTask(UUID taskId) {
      return tasks.get(taskId);
   }

   private TaskInfo<Object> find(UUID taskId) {
      TaskInfo<Object> task = tasks.get(taskId);
      if (task == null) {
         throw new IllegalArgumentException("Unknown task " + taskId);
      }
      return task;
   }
}
