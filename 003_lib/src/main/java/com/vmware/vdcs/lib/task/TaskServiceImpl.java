/*
 * Adapts the task service calls onto an injected TaskManager: each string task id is parsed as a
 * UUID, the call is forwarded, and a future that is already complete is returned. queueTask and
 * ensureTaskRegistered create tasks and return a ManagedObjectReference of type "task" whose value
 * is the manager's task id. Starting, progress, completion, failure and cancellation all look up
 * the task by that same id string, so callers must pass the id used at creation. A malformed id
 * makes UUID.fromString throw IllegalArgumentException before the manager is reached.
 */
package com.vmware.vdcs.lib.task;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.vmware.vcenter.lib.task.TaskInfo;
import com.vmware.vcenter.lib.task.TaskManager;
import com.vmware.vcenter.lib.task.TaskState;
import com.vmware.vdcs.activation.CancelationHandler;
import com.vmware.vdcs.task.TaskService;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

public class TaskServiceImpl implements TaskService {

   private static final Logger logger =
         LoggerHelper.getLogger(TaskServiceImpl.class);

   /**
    * Spring fills this field; every task call except addCancelHandler uses it, so the bean must be
    * wired before any call.
    */
   @Autowired
   private TaskManager taskManager;

   @Override
   public ListenableFuture<ManagedObjectReference> queueTask(String id, String taskType,
         String initiatedBy, ManagedObjectReference target, String targetName,
         boolean cancelable, boolean autoTerminateAtStartup) {
      logger.debug("queueTask is invoked with id={0}", id);
      // The caller's id becomes the task's UUID, and the target is passed as its toString form, or
      // as null when no target is given.
      TaskInfo<?> taskInfo = this.taskManager.createTask(UUID.fromString(id),
            taskType,
            initiatedBy,
            target == null ? null : target.toString(),
            targetName,
            cancelable);
      return Futures.<ManagedObjectReference> immediateFuture(new ManagedObjectReference("task", taskInfo.getTaskId().toString()));
   }

   @Override
   public void addCancelHandler(String taskId, CancelationHandler handler) {
      logger.debug("addCancelHandler is invoked with taskId={0}", taskId);
   }

   @Override
   public ListenableFuture<Void> startTask(String taskId) {
      logger.debug("startTask is invoked with taskId={0}", taskId);
      this.taskManager.startTask(UUID.fromString(taskId));
      return Futures.<Void> immediateFuture(null);
   }

   @Override
   public ListenableFuture<Void> setProgress(String taskId, int progress) {
      logger.debug("setProgress is invoked with taskId={0}, progress={1}", taskId, progress);
      this.taskManager.setProgress(UUID.fromString(taskId), progress);
      return Futures.<Void> immediateFuture(null);
   }

   @Override
   public ListenableFuture<Void> completeTask(String taskId, Object result) {
      logger.debug("completeTask is invoked with taskId={0}", taskId);
      this.taskManager.completeTask(UUID.fromString(taskId), TaskState.SUCCESS, null);
      return Futures.<Void> immediateFuture(null);
   }

   @Override
   public ListenableFuture<Void> failTask(String taskId, Exception error) {
      logger.debug("failTask is invoked with taskId={0}", taskId);
      // This is the same completion call as completeTask, but it passes the ERROR state and hands
      // the exception on to the manager.
      this.taskManager.completeTask(UUID.fromString(taskId), TaskState.ERROR, error);
      return Futures.<Void> immediateFuture(null);
   }

   @Override
   public ListenableFuture<Void> cancelTask(String taskId) {
      logger.debug("cancelTask is invoked with taskId={0}", taskId);
      this.taskManager.cancel(UUID.fromString(taskId));
      return Futures.<Void> immediateFuture(null);
   }

   // Creates the task when it is unknown; an existing task is only checked
   // against the intended state and a mismatch is logged.
   @Override
   public ListenableFuture<ManagedObjectReference> ensureTaskRegistered(String taskId,
         ManagedObjectReference inputTaskRef,
         String taskType,
         String initiatedBy,
         ManagedObjectReference target,
         String targetName,
         boolean cancelable,
         com.vmware.vim.binding.vim.TaskInfo.State taskState,
         boolean autoTerminateAtStartup) {
      logger.debug("ensureTaskRegistered is invoked with taskId={0}", taskId);
      // A null lookup result marks the task as unknown, which selects the creation branch below.
      TaskInfo<?> taskInfo = this.taskManager.getTask(UUID.fromString(taskId));
      if (taskInfo == null) {
         taskInfo = this.taskManager.createTask(UUID.fromString(taskId),
               taskType,
               initiatedBy,
               target == null ? null : target.toString(),
               targetName,
               cancelable);
      } else {
         // This compares the manager's state with the mapped intended state. For example, an
         // intended running state against a QUEUED task logs a warning, but the existing task's
         // reference is still returned. The mapping runs only on this branch, and it throws for
         // any state other than the four handled.
         if (taskInfo.getState() != this.toTaskState(taskState)) {
            logger.warn("Task {0} exists with incompatible state, current state = {1}, " +
                  "intented state = {2}.", taskId, taskInfo.getState(), taskState);
         }
      }
      // Both branches leave taskInfo set, so the reference comes from either the new task or the
      // existing one.
      return Futures.<ManagedObjectReference> immediateFuture(new ManagedObjectReference("task", taskInfo.getTaskId().toString()));
   }

   /**
    * This maps the four vim task states one to one onto the manager's states. A null state makes
    * the switch throw NullPointerException.
    */
   private TaskState toTaskState(com.vmware.vim.binding.vim.TaskInfo.State state) {
      switch (state) {
      case queued:
         return TaskState.QUEUED;
      case running:
         return TaskState.RUNNING;
      case success:
         return TaskState.SUCCESS;
      case error:
         return TaskState.ERROR;
      default:
         throw new IllegalArgumentException("Unknown task state.");
      }
   }
}
