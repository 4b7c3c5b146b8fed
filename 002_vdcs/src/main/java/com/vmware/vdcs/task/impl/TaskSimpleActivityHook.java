/*
 * Ties simple activities to task records kept by TaskService, sharing its state through each
 * activity's hook state and a per-thread root flag. beforeScheduled decides whether an activity is
 * a root task, claims its task id in the id-to-handle map and records the initiator. setupThread
 * copies that root flag onto the running thread, so activities scheduled from it are nested.
 * beforeActivity registers the task and stores its moref, and afterPhase forwards progress. The
 * Finally phase completes or fails the task and releases the map entry. cancel uses the map to
 * locate and cancel the activity behind a task id.
 */
package com.vmware.vdcs.task.impl;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vcde.common.services.sso.impl.DomainAliasMapping;
import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.RejectedActivityExecutionException;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityExecutor;
import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityHook;
import com.vmware.vdcs.activation.CancelationHandler;
import com.vmware.vdcs.task.SimpleTaskActivity;
import com.vmware.vdcs.task.SimpleTaskActivity.TaskParameters;
import com.vmware.vdcs.task.TaskService;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsphere.common.impl.SecurityContextHolder;
import com.vmware.vsphere.vcde.activation.Activation;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The task hook implementation.
 */
public class TaskSimpleActivityHook implements SimpleActivityHook, CancelationHandler {
   private static final Logger logger = LoggerHelper.getLogger(TaskSimpleActivityHook.class.getName());

   @Autowired
   private TaskService taskService;

   @Autowired
   private SimpleActivityExecutor executor;

   @Autowired
   private DomainAliasMapping domainAliasMapping;

   /**
    * Keep track of taskId to activity handle. Task ID and activity handle are one-to-one mapping.
    */
   private ConcurrentHashMap<String, Pair<String, ?>> taskIdToActivityHandle = new ConcurrentHashMap<>();

   /**
    * Set by setupThread from the running activity's hook state. While it holds a value, any
    * activity scheduled from that thread is treated as nested rather than root.
    */
   private static ThreadLocal<Boolean> rootTaskSet = new ThreadLocal<>();

   public static void clearRootTask() {
      rootTaskSet.remove();
   }

   /***
    * Marks whether the activity is a root task. For a root task activity, sets
    * {@link TaskParameters#TASK_ID} and {@link TaskParameters#TASK_INITIATED_BY}.
    */
   @Override
   public <T> void beforeScheduled(SimpleActivity<T> activity) throws RejectedActivityExecutionException {
      String taskId = null;
      Boolean isRootTask = rootTaskSet.get();

      // A null flag means the scheduling thread is not running a task activity, so this activity
      // may become a root task.
      if (isRootTask == null) {
         // If not root task, not a task activity, skip
         if (!(activity instanceof SimpleTaskActivity)) {
            return;
         }

         // If current activity is a root task
         taskId = Activation.getActivationId();

         // check if activity already has a task id, this could be the case if we trying to resubmit a task
         if (taskId == null) {
            // Falls back to an id already in hook state, so a resubmitted activity keeps its task
            // id. A fresh UUID is used only when neither source has one.
            taskId = (String) activity.getHookState(TaskParameters.TASK_ID.toString());
            // if not - create a random id
            if (taskId == null) {
               taskId = UUID.randomUUID().toString();
            }
         }
         isRootTask = true;
      } else { // If not root task
         isRootTask = false;
      }

      // Recorded before the map check so later hooks can tell roots from nested activities. It is
      // overwritten with false below if the id is already claimed.
      activity.setHookState(TaskParameters.TASK_ROOT.toString(), isRootTask);
      if (!isRootTask) {
         return;
      }

      // If already in map, no root task
      String handle = activity.getHandle();
      // putIfAbsent makes the claim atomic. When two activities want the same task id, only the
      // first maps its handle and class and stays root. The other is demoted and gets no task id
      // or initiator.
      if (taskIdToActivityHandle.putIfAbsent(taskId, Pair.of(handle, activity.getClass())) != null) {
         logger.trace("No task create for activity {0} (handle={1}, entityId={2})",
            activity.getClass().getSimpleName(), activity.getHandle(), activity.getEntityId());
         activity.setHookState(TaskParameters.TASK_ROOT.toString(), false);
         return;
      }

      activity.setHookState(TaskParameters.TASK_ID.toString(), taskId);

      injectInitiatedBy(activity);
   }

   @Override
   public <T> void setupThread(SimpleActivity<T> activity) {
      // Activities the hook skipped never had the flag set, so this stores null and leaves the
      // thread treating later activities as possible roots.
      rootTaskSet.set((Boolean)activity.getHookState(TaskParameters.TASK_ROOT.toString()));
   }

   @Override
   public <T> Future<?> beforeActivity(SimpleActivity<T> activity) throws RejectedActivityExecutionException {
      if (!(activity instanceof SimpleTaskActivity)) {
         return null;
      }

      // Non-root task activities get an already completed null future from ensureTaskRegistered.
      return ensureTaskRegistered(activity);
   }

   @Override
   public <T> Future<?> beforePhase(SimpleActivity<T> activity, Phase phase) {
      if (!(activity instanceof SimpleTaskActivity)) {
         return null;
      }

      // Complete the task before the "Finally" phase runs
      if ("Finally".equals(phase.getLabel())) {
         // Only a phase labelled exactly Finally triggers completion, so the task is closed before
         // that phase's own work runs.
         return ensureTaskCompleted(activity);
      }
      return null;
   }

   @Override
   public <T> Future<?> afterPhase(SimpleActivity<T> activity, Phase phase) {
      if (!(activity instanceof SimpleTaskActivity)) {
         return null;
      }

      // Update task progress after each phase
      String taskId = (String) activity.getHookState(TaskParameters.TASK_ID.toString());
      // Only roots receive a task id in beforeScheduled, so nested and demoted activities never
      // push progress.
      if (taskId == null) {
         // Skip updating progress if task id is not set
         return null;
      }

      int progress = activity.getProgress();
      taskService.setProgress(taskId, progress);

      return null;
   }

   @Override
   public <T> Future<?> afterActivity(SimpleActivity<T> activity) {
      return null;
   }

   /**
    * Complete the task if:
    * a) Activity completed successfully and then complete the task with a return result.
    * b) Activity failed with error and the VC task was created, and then fail the task with an exception.
    * c) Otherwise, no-op
    */
   private <T> Future<?> ensureTaskCompleted(final SimpleActivity<T> activity) {
      if (!(activity instanceof SimpleTaskActivity) || !isRootTask(activity)) {
         return null;
      }

      final String taskId = (String) activity.getHookState(TaskParameters.TASK_ID.toString());
      final ManagedObjectReference taskRef = (ManagedObjectReference) activity.getHookState(TaskParameters.TASK_MOREF.toString());
      // The entry is dropped before completion starts, so from here on cancel treats this id as
      // unknown, even if completing the task fails.
      taskIdToActivityHandle.remove(taskId);

      // The composed future of the whole thing
      final SettableFuture<Void> resultFuture = SettableFuture.create();

      ListenableFuture<Void> future;
      // The success path completes the task even when no moref was stored, passing the result
      // after conversion to the vim form.
      if (activity.getError() == null) { // Activity completed successfully
         @SuppressWarnings("unchecked") // This is safe for simple activities
         T result = (T) activity.getResult();
         Object vimResult = ((SimpleTaskActivity) activity).convertToVimResult(result);
         logger.trace("Complete task: taskId = {0}, taskRef={1}.", taskId, taskRef);
         future = taskService.completeTask(taskId, vimResult);
      } else { // Activity canceled or failed with error
         // With no stored moref there is no VC task to fail, so an already completed future is
         // returned instead of calling failTask.
         if (taskRef == null) {
            logger.debug("VC task not created, skip ensureTaskCompleted.");
            return Futures.immediateFuture(null);
         }
         // A canceled activity is left alone as well, since its task is treated as already
         // canceled.
         if (activity.isCanceled()) {
            logger.debug("Task is already canceled: taskId = {0}, taskRef={1}.", taskId, taskRef);
            return Futures.immediateFuture(null);
         }
         Throwable cause = activity.getError();
         Exception vimException = ((SimpleTaskActivity) activity).convertToVimException(cause);
         logger.trace("Fail task: taskId = {0}, taskRef={1}, cause={2}.", taskId, taskRef, vimException);
         future = taskService.failTask(taskId, vimException);
      }

      // Mirrors the service future into resultFuture. On failure it also notifies the activity,
      // using the cancellation handler when the activity was canceled or the failure is a
      // CancellationException.
      Futures.addCallback(future, new FutureCallback<Void>() {
         @Override
         public void onSuccess(Void result) {
            logger.trace("Successfully completed or failed task {0}.", taskId);
            resultFuture.set(result);
         }

         @Override
         public void onFailure(Throwable t) {
            logger.error(t, "Failed to complete or fail task {0}.", taskId);
            resultFuture.setException(t);

            assert activity instanceof SimpleTaskActivity;
            boolean taskCancelled = activity.isCanceled() || t instanceof CancellationException;
            if (taskCancelled) {
               ((SimpleTaskActivity)activity).onTaskCompletionErrorDuetoCancellation(t);
            } else {
               ((SimpleTaskActivity)activity).onTaskCompletionError(t);
            }
         }
      });

      // resultFuture settles inside the callback after the log call, and a failure is set on it
      // before the activity is notified.
      return resultFuture;
   }

   private void injectInitiatedBy(SimpleActivity<?> activity) {
      PrincipalId pid = SecurityContextHolder.getPrincipalId();
      String initiatedBy = null;
      if (pid != null) {
         // Prefix the user name with the domain alias, if there is one
         String domainAlias = domainAliasMapping.getDomainAlias(pid.getDomain());
         // Example: name admin in a domain mapped to alias LOCAL gives LOCAL\admin. A null or
         // empty alias keeps the bare name, and with no principal null is stored.
         if (StringUtils.isEmpty(domainAlias)) {
            initiatedBy = pid.getName();
         } else {
            initiatedBy = domainAlias + "\\" + pid.getName();
         }
      }
      activity.setHookState(TaskParameters.TASK_INITIATED_BY.toString(), initiatedBy);
   }

   @Override
   public void cancel(String taskId) {
      // Only root task ids that have not yet reached completion are in the map; any other id is
      // logged and ignored.
      Pair<String, ?> p = taskIdToActivityHandle.get(taskId);
      if (p == null) {
         logger.error("Tried to cancel unknown task ID: {0}", taskId);
         return;
      }

      String handle = p.getLeft();
      @SuppressWarnings("unchecked")
      Class<? extends SimpleActivity<?>> activityClass = (Class<? extends SimpleActivity<?>>) p.getRight();
      // The executor finds the activity by the handle and class recorded in beforeScheduled.
      executor.cancelActivity(handle, activityClass, true);
   }

   /**
    * Ensure the task is registered for a root task activity, and store the resulting
    * task moref into the activity hook state.
    */
   private <T> ListenableFuture<ManagedObjectReference> ensureTaskRegistered(final SimpleActivity<T> activity) {
      if (!isRootTask(activity)) {
         return Futures.immediateFuture(null);
      }

      // The transient marker is passed as the last argument of the service call.
      boolean isTransientActivity = activity.getClass().isAnnotationPresent(TransientActivity.class);

      // A creation error stored earlier in hook state stops further registration attempts for this
      // activity.
      Throwable t = (Throwable)activity.getHookState(TaskParameters.TASK_CREATION_ERROR.toString());
      if (t != null) {
         logger.debug("Previous error \"{0}\" with task hook. Skip ensureTaskRegistered.", t.getMessage());
         return Futures.immediateFuture(null);
      }

      final String taskId = (String) activity.getHookState(TaskParameters.TASK_ID.toString());
      final ManagedObjectReference taskRef = (ManagedObjectReference) activity.getHookState(TaskParameters.TASK_MOREF.toString());
      final String initiatedBy = (String) activity.getHookState(TaskParameters.TASK_INITIATED_BY.toString());
      final TaskInfo.State taskState = (TaskInfo.State) activity.getHookState(TaskParameters.TASK_STATE.toString());

      SimpleTaskActivity<?> simpleTaskActivity = (SimpleTaskActivity<?>) activity;
      final String taskType = simpleTaskActivity.getTaskType();
      final ManagedObjectReference target = simpleTaskActivity.getTarget();
      final String targetName = simpleTaskActivity.getTargetName();
      // Passes any moref and state already in hook state; with no stored state the task is
      // registered as running.
      ListenableFuture<ManagedObjectReference> newTaskRefFuture =
         taskService.ensureTaskRegistered(taskId, taskRef, taskType, initiatedBy, target, targetName,
            activity.isCancelable(), (taskState != null ? taskState :  TaskInfo.State.running), isTransientActivity);
      Futures.addCallback(newTaskRefFuture, new FutureCallback<ManagedObjectReference>() {

         @Override
         public void onSuccess(ManagedObjectReference result) {
            if (taskRef != result) {
               logger.debug("Created new task: {0}", result);
            }
            // Storing the moref is what lets ensureTaskCompleted fail the task later; without it,
            // an error skips the VC task.
            activity.setHookState(TaskParameters.TASK_MOREF.toString(), result);

            // This hook becomes the cancel handler for the id only after registration succeeds.
            taskService.addCancelHandler(taskId, TaskSimpleActivityHook.this);
         }

         @Override
         public void onFailure(Throwable t) {
            // No moref is stored on failure, and the activity decides how to react through
            // onTaskCreationError.
            logger.error(t, "Failed to create new task: taskId={0}, taskRef={1}, target={2},", taskId, taskRef, target);

            assert activity instanceof SimpleTaskActivity;
            ((SimpleTaskActivity)activity).onTaskCreationError(t);
         }

      });
      return newTaskRefFuture;
   }

   private <T> boolean isRootTask(final SimpleActivity<T> activity) {
      // A missing flag counts as not root, which covers activities the hook skipped in
      // beforeScheduled.
      Boolean isTaskRoot = (Boolean) activity.getHookState(TaskParameters.TASK_ROOT.toString());
      return Boolean.TRUE.equals(isTaskRoot);
   }
}
