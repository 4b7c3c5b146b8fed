package com.vmware.vdcs.task;

import com.google.common.util.concurrent.ListenableFuture;
import com.vmware.vdcs.activation.CancelationHandler;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Provides support for the task abstraction of VC APIs
 *
 * In VC, the Task abstraction is used to represent any long-running request. A common
 * usage pattern looks like:
 *
 * - Task queueTask(...)
 * - Task.setState(running)
 * - Task.setProgress(..)
 * - Task.setState(success | error)
 */
public interface TaskService {
   /**
    * Adds a task in the queue
    *
    * @param handle Handle assigned to the activity that owns the managed object
    * @param taskType predefined types for handling task completion
    * @param taskInitiatedBy initiator of the task
    * @param target target object on which the task is running
    * @param targetName name of the target
    * @param taskCancelable set true of the task is cancelable
    * @param canRestore set true of the task can be restored as part of startup
    * @return task managed object reference
    */
   ListenableFuture<ManagedObjectReference> queueTask(String handle,
                                                      String taskType,
                                                      String taskInitiatedBy,
                                                      ManagedObjectReference target,
                                                      String targetName,
                                                      boolean taskCancelable,
                                                      boolean canRestore);

   /**
    * Registers a task cancel handler
    *
    * @param taskId taskId returned from {@link #queueTask}
    * @param cancelHandler a handler function that returns true if the task can be cancelled, return
    *        false otherwise
    */
   void addCancelHandler(String taskId, CancelationHandler cancelHandler);

   /**
    * Starts a task
    *
    * @param taskId taskId returned from {@link #queueTask}
    */
   ListenableFuture<Void> startTask(String taskId);

   /**
    * Updates task progress
    *
    * @param taskId taskId returned from {@link #queueTask}
    * @param progress task progress percentage in the range of [0, 100]
    */
   ListenableFuture<Void> setProgress(String taskId, int progress);

   /**
    * Completes a task normally with a result
    *
    * @param taskId taskId returned from {@link #queueTask}
    * @param result task result
    */
   ListenableFuture<Void> completeTask(String taskId, Object result);

   /**
    * Completes a task with an error
    *
    * @param taskId taskId returned from {@link #queueTask}
    * @param fault task error
    */
   ListenableFuture<Void> failTask(String taskId, Exception fault);

   /**
    * Cancels a task
    *
    * @param taskId taskId returned from {@link #queueTask}
    */
   ListenableFuture<Void> cancelTask(String taskId);

   /**
    * Creates or updates a task entry in the store
    *
    * @param taskId task ID
    * @param target entity the task is running on
    * @param taskType type of the task
    * @param name task name
    * @param owner task owner
    * @param ownerName name of the task owner
    * @param taskCancelable set true of the task is cancelable
    * @param state task state
    * @param canRestore set true of the task can be restored as part of startup
    * @return task management object reference
    */
   ListenableFuture<ManagedObjectReference> ensureTaskRegistered(String taskId,
                                                                 ManagedObjectReference target,
                                                                 String taskType,
                                                                 String name,
                                                                 ManagedObjectReference owner,
                                                                 String ownerName,
                                                                 boolean taskCancelable,
                                                                 TaskInfo.State state,
                                                                 boolean canRestore);
}
