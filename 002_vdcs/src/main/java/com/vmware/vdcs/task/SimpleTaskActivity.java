package com.vmware.vdcs.task;

import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.RateLimiter;
import com.vmware.vcde.util.ExceptionConverter;
import com.vmware.vcloud.activity.toolkit.simple.ActivityProgressEvent;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vcloud.activity.toolkit.simple.executor.ActivityHookParameters;
import com.vmware.vcloud.activity.toolkit.util.ActivityUtils;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;
import com.vmware.vsphere.vcde.vspheremgmt.vim.TaskProgressListener;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for simple task activities. Used to initialize the task worker and track activity
 * progress.
 *
 * @param <T> result type of the activity
 */
public abstract class SimpleTaskActivity<T> extends SimpleActivity<T> {
   /**
    * The constants' toString() values are used as hook state keys. Renaming a constant changes the
    * key that values are written and read under.
    */
   public static enum TaskParameters {
      TASK_ID,
      TASK_INITIATED_BY,
      TASK_TARGET,
      TASK_MOREF,
      TASK_STATE,
      TASK_ROOT,
      TASK_PROGRESS,
      TASK_CREATION_ERROR,
      TASK_COMPLETE_ERROR_DUETO_CANCELLATION
   }
   private static final Logger logger = LoggerHelper.getLogger(SimpleTaskActivity.class);
   /**
    * Phase proxy used to reference the phases of this activity
    */
   @SuppressWarnings("unchecked")
   public static final SimpleTaskActivity<?> PHASES = (SimpleTaskActivity) Phases.of(SimpleTaskActivity.class);

   /**
    * Implementation of the task service
    */
   @Autowired
   private TaskService taskService;

   /**
    * Task type
    */
   public static final String TASK_TYPE_FIELD = "taskType";
   private String taskType;

   /**
    * Target of the task
    */
   public static final String TARGET_FIELD = "target";
   private ManagedObjectReference target;
   private String targetName;

   /**
    * Default constructor
    */
   public SimpleTaskActivity() {}

   /**
    * Constructor to create a task
    *
    * @param handle task ID
    * @param taskType task type
    * @param target managed object
    */
   public SimpleTaskActivity(URI handle, URI entityId, String taskType,
                             ManagedObjectReference target) {
      super(handle, entityId);
      this.taskType = taskType;
      this.target = target;
   }

   /**
    * Constructor to create a task with a target name
    *
    * @param handle task ID
    * @param taskType task type
    * @param target managed object
    * @param targetName name for the target
    */
   public SimpleTaskActivity(URI handle, URI entityId,
                             String taskType, ManagedObjectReference target, String targetName) {
      super(handle, entityId);
      this.taskType = taskType;
      this.target = target;
      this.targetName = targetName;
   }

   /**
    * Constructor to create a task
    *
    * @param handle task ID
    * @param taskType task type
    * @param target managed object
    */
   public SimpleTaskActivity(String handle, String entityId,
                             String taskType, ManagedObjectReference target) {
      super(handle, entityId);
      this.taskType = taskType;
      this.target = target;
   }

   /**
    * Constructor to create a task with a target name
    *
    * @param handle task ID
    * @param taskType task type
    * @param target managed object
    * @param targetName name for the target
    */
   public SimpleTaskActivity(String handle, String entityId,
                             String taskType, ManagedObjectReference target, String targetName) {
      super(handle, entityId);
      this.taskType = taskType;
      this.target = target;
      this.targetName = targetName;
   }

   /**
    * Hook to initialize the task before the activity is started.
    */
   @PostConstruct
   public void init() {
      // Restored activities skip both hooks, so target resolution runs only for newly created
      // activities.
      if (!getIsRestored()) {
         // targetName comes first so a subclass can use it when resolving the target.
         initTargetName();
         initTarget();
      }
   }

   /**
    * Hook to initialize the targetName before target is initialized. Override in subclass to
    * initialize the targetName
    */
   public void initTargetName() {
      // default noop
   }

   /**
    * Hook to initialize the target. Override in subclass to resolve the target.
    */
   public void initTarget() {
      // default noop
   }

   /**
    * Returns task type, caller should override this if need to provide it's own task type
    *
    * @return task type
    */
   public String getTaskType() {
      return taskType;
   }

   /**
    * Returns managed object the activity is running on
    *
    * @return managed object
    */
   public ManagedObjectReference getTarget() {
      return target;
   }

   /**
    * Sets the task managed object id
    *
    * @param target task managed object id
    */
   public void setTarget(ManagedObjectReference target) {
      this.target = target;
   }

   /**
    * @return the targetName
    */
   public String getTargetName() {
      return targetName;
   }

   /**
    * Sets the target name
    *
    * @param targetName the targetName to set
    */
   public void setTargetName(String targetName) {
      this.targetName = targetName;
   }

   /**
    * Handles a task creation error
    *
    * @param t exception
    */
   public void onTaskCreationError(Throwable t) {
      getLogger().debug("Unable to create task for activity {0} with error {1}",
            getClass().getSimpleName(), t.getMessage());
      onTaskError(t, TaskParameters.TASK_CREATION_ERROR);
   }

   /**
    * Handles a task completion error
    *
    * @param t exception
    */
   public void onTaskCompletionError(Throwable t) {
      // This only logs and writes no hook state. phaseFinally therefore does not treat this error
      // as a cancellation.
      getLogger().debug("Unable to complete task for activity {0} with error {1}",
            getClass().getSimpleName(), t.getMessage());
   }

   /**
    * Handles a task completion error because the task has already been cancelled
    *
    * @param t exception
    */
   public void onTaskCompletionErrorDuetoCancellation(Throwable t) {
      getLogger()
            .debug("Unable to complete task for activity {0} with error {1}, the task has been cancelled.",
                  getClass().getSimpleName(), t.getMessage());
      onTaskError(t, TaskParameters.TASK_COMPLETE_ERROR_DUETO_CANCELLATION);
   }

   /**
    * phaseFinally checks the TASK_COMPLETE_ERROR_DUETO_CANCELLATION slot to choose cancellation
    * cleanup over failure cleanup.
    */
   private void onTaskError(Throwable t, TaskParameters param) {
      // Save the exception both in the regular error slot and the special slot
      setHookState(ActivityHookParameters.HOOK_ERROR.toString(), t);
      setHookState(param.toString(), t);
   }

   /**
    * Override {@link com.vmware.vcloud.activity.toolkit.simple.SimpleActivity#setProgress(int)} so
    * that we can write progress into the hook table
    */
   @Override
   public void setProgress(int progress) {
      // super is called first so the activity and the hook table hold the same value.
      super.setProgress(progress);
      // Write progress into hook progress table
      setHookState(TaskParameters.TASK_PROGRESS.toString(), progress);
   }

   private String getTaskId() {
      return (String) getHookState(TaskParameters.TASK_ID.toString());
   }

   /**
    * Completes the task with a given result as an opaque object
    *
    * @param result the result
    */
   protected void completeTask(Object result) {
      // If the task service throws, TASK_STATE stays unchanged. The same order holds in failTask.
      taskService.completeTask(getTaskId(), result);
      setHookState(TaskParameters.TASK_STATE.toString(), TaskInfo.State.success);
   }

   /**
    * Completes the task with an error
    *
    * @param error method fault
    */
   protected void failTask(MethodFault error) {
      taskService.failTask(getTaskId(), error);
      setHookState(TaskParameters.TASK_STATE.toString(), TaskInfo.State.error);
   }

   /**
    * Cancels the task
    */
   protected ListenableFuture<Void> cancelTask() {
      ListenableFuture<Void> taskCancelled = taskService.cancelTask(getTaskId());
      // A cancel is recorded as the error state. It is set at once, without waiting for the
      // returned future.
      setHookState(TaskParameters.TASK_STATE.toString(), TaskInfo.State.error);
      return taskCancelled;
   }

   /**
    * Converts the result of the activity into the return value of the task. Derived classes may
    * override this method to provide their own conversion.
    *
    * @param result result of the activity
    * @return task result
    */
   public Object convertToVimResult(T result) {
      return result;
   }

   /**
    * Converts exception to method fault
    *
    * @param exception exception thrown from the activity
    * @return method fault
    */
   public Exception convertToVimException(Throwable exception) {
      return ExceptionConverter.convertToVimException(exception);
   }

   /**
    * Update the task with the activity outcome
    *
    * @see {@link com.vmware.vcloud.activity.toolkit.simple.Phase}
    */
   public Phase phaseFinally() {
      // Either kind of cancellation leads to cancellation cleanup. Otherwise a recorded error
      // leads to failure cleanup, and no error finishes normally. Cleanup goes through the PHASES
      // proxy, so subclasses can override the cleanup phases.
      if (!isCanceled() /* not explicitly cancelled */ &&
            getHookState(TaskParameters.TASK_COMPLETE_ERROR_DUETO_CANCELLATION.toString()) == null /* task was not cancelled */) {
         if (getError() != null) {
            getLogger().info("Activity failed with error, performing cleanup ...");
            return PHASES.phaseFailureCleanup();
         } else {
            return finish();
         }
      } else {
         getLogger().info("Activity cancelled, performing cleanup ...");
         return PHASES.phaseCancellationCleanup();
      }
   }

   public Phase phaseCancellationCleanup() {
      // Finishing with a CancellationException makes the outcome a cancellation rather than a
      // result.
      return finish(new CancellationException());
   }

   /**
    * Hook to handle failed activity
    *
    * @return finish next phase
    */
   public Phase phaseFailureCleanup() {
      return finish();
   }

   /**
    * cost is a relative share of the combined progress. The default of 1 gives equal shares.
    */
   protected static class ActivityCost {
      private final SimpleActivity<?> activity;
      private final long cost;

      public ActivityCost(SimpleActivity<?> activity, long cost) {
         this.activity = activity;
         this.cost = cost;
      }

      public ActivityCost(SimpleActivity<?> activity) {
         this(activity, 1);
      }

      public SimpleActivity<?> getActivity() {
         return activity;
      }

      public long getCost() {
         return cost;
      }
   }

   protected static class ProgressCollector {
      private double progress;

      public ProgressCollector() {
         progress = 0;
      }

      /**
       * The sum stays within [0, 100] when the weights sum to 1 and each source's increases total
       * at most 100. The asserts run only when assertions are enabled.
       */
      public synchronized void reportProgress(int p, double weight) {
         assert (p >= 0 && p <= 100);
         assert (weight > 0 && weight <= 1);
         progress += weight * p;
      }

      public synchronized int getProgress() {
         // The fraction is truncated, e.g. 33.9 is reported as 33.
         return (int) progress;
      }
   }

   // Collect progress from a list of simple activities
   protected void trackWeightedProgress(List<ActivityCost> activityCosts) {
      // Costs must be positive, because reportProgress asserts that weight is in (0, 1]. For
      // example, costs 1 and 3 give weights 0.25 and 0.75. The second sub-activity reaching 40
      // then adds 30 points.
      long totalCost = 0;
      for (ActivityCost activityCost : activityCosts) {
         totalCost += activityCost.getCost();
      }

      final ProgressCollector progressCollector = new ProgressCollector();
      // One limiter is shared by all listeners, so the task service gets about one update per
      // second overall. Rejected updates are dropped, not deferred, so the final value may not
      // reach the service. Local progress is still set on every event.
      final RateLimiter rateLimiter = RateLimiter.create(1.0f);
      for (ActivityCost activityCost : activityCosts) {
         final double weight = (double) activityCost.getCost() / totalCost;
         activityCost.getActivity().addListener(new Object() {
            // An event carries the sub-activity's whole progress so far: only its increase is collected
            private int reported;

            @Subscribe
            public void onProgress(ActivityProgressEvent event) {
               // Decreases are ignored. For example, events of 30, 20 and then 50 collect 30, 0
               // and 20.
               int increase = Math.max(event.getProgress() - reported, 0);
               reported += increase;
               progressCollector.reportProgress(increase, weight);
               int progress = progressCollector.getProgress();
               setProgress(progress);

               String taskId = (String) getHookState(TaskParameters.TASK_ID.toString());

               if (rateLimiter.tryAcquire()) {
                  taskService.setProgress(taskId, progress);
               }
            }
         });
      }
   }

   /**
    * Adaptor class for feeding real-time task progress to activity progress. The task moref is
    * only used for logging.
    */
   protected class ActivityTaskProgressListener implements TaskProgressListener {
      private static final double PROGRESS_UPDATES_PER_SECOND = 1.0;
      private final RateLimiter rateLimiter;
      private final int startProgress;
      private final int weight;
      private final String taskId;

      public ActivityTaskProgressListener(int taskWeight) {
         rateLimiter = RateLimiter.create(PROGRESS_UPDATES_PER_SECOND);
         // This is captured at construction, so task progress is mapped from the activity's
         // progress at that moment. Create the listener just before the task runs.
         startProgress = getProgress();
         this.weight = taskWeight;
         taskId = (String) getHookState(TaskParameters.TASK_ID.toString());
      }

      public void progressUpdated(ManagedObjectReference taskRef, int taskProgress) {
         // Updates after cancellation are ignored, so progress is no longer moved or sent.
         if (isCanceled()) {
            return;
         }

         int activityProgress = ActivityUtils.getActivityProgress(startProgress, weight, taskProgress);

         setProgress(activityProgress);

         // Activity progress is set on every call. Only the service update and the trace log are
         // throttled to PROGRESS_UPDATES_PER_SECOND.
         if (rateLimiter.tryAcquire()) {
            taskService.setProgress(taskId, activityProgress);
            logger.trace("Task moref: {0}, task progress: {1}, activity progress: {2}",
                  taskRef, taskProgress, activityProgress);
         }
      }
   }
}
