/*
 * Drives a vCenter task to a final state chosen by the caller (success with a result, error with
 * an exception, or cancellation), then unregisters it from VcTaskService. phaseBegin looks up the
 * task and finishes early if it is unknown or already in success or error. Otherwise phaseBegin
 * sets progress to 100, and phaseCompleteTask sends the state change over a borrowed VcVimHandle.
 * phaseCollectResult reads that call's future under the key "future" and, going by the failure's
 * cause, picks retry, refresh or finish. Its delays come from a FibonacciRetryTool built in
 * phaseBegin, and phases share taskRef, the requested state and the tool through fields.
 */
package com.vmware.vdcs.task.impl;

import com.google.common.util.concurrent.ListenableFuture;
import com.vmware.vcde.configuration.ConfigurationService;
import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vcloud.activity.toolkit.util.FibonacciRetryTool;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.fault.InvalidState;
import com.vmware.vim.binding.vim.fault.VimFault;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.client.exception.VmomiProtocolException;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandleFactory;

import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;

@TransientActivity
public class CompleteTaskActivity extends SimpleActivity<Void> {

   /**
    * Requested outcome; it selects the remote call in setTaskState and the error handling in
    * phaseCollectResult.
    */
   public enum State {
      SUCCESS, ERROR, CANCEL;
   }

   private static final CompleteTaskActivity PHASES = Phases.of(CompleteTaskActivity.class);

   @Autowired
   private VcTaskService taskService;
   @Autowired
   private VcVimHandleFactory vcVimHandleFactory;
   @Autowired
   private ConfigurationService configurationService;

   ManagedObjectReference taskRef;
   TaskInfo taskInfo;
   private String taskId;
   private Object result;
   private Exception error;
   private State state;

   /**
    * Created in phaseBegin, so every later retry check depends on phaseBegin having run first.
    */
   private FibonacciRetryTool retryTool;

   public CompleteTaskActivity() {
   }

   /**
    * result is only sent for SUCCESS and error only for ERROR; CANCEL uses neither.
    */
   public CompleteTaskActivity(String taskId, Object result, Exception error, State state) {
      super(UUID.randomUUID().toString(), UUID.randomUUID().toString());
      this.taskId = taskId;
      this.result = result;
      this.error = error;
      this.state = state;
   }

   @Override
   public Phase phaseBegin() {
      // Step and limit come from configuration, defaulting to 10,000 ms and 600,000 ms;
      // haveNextDelay later decides whether another attempt is allowed.
      retryTool = new FibonacciRetryTool(
            configurationService.getLong("task.complete.retry.step.millis", TimeUnit.SECONDS.toMillis(10)),
            configurationService.getLong("task.complete.retry.limit.millis", TimeUnit.MINUTES.toMillis(10)));

      this.taskRef = taskService.getTask(taskId);
      if (this.taskRef == null) {
         getLogger().debug("Unknown task when completing the task. taskId={0}, state={1}, result={2}, error={3}",
               taskId, state, result, error);
         // An unknown task is still unregistered, and the activity finishes with an
         // IllegalStateException naming the id.
         return cleanupWithError(new IllegalStateException(String.format("The task %s does not exist.", taskId)));
      }
      this.taskInfo = taskService.getTaskInfo(taskId);

      // A task already in success or error is not changed again; verifyTaskState's result, null or
      // an IllegalStateException, goes to finish and phaseCleanup is skipped.
      if ((this.taskInfo.getState() == TaskInfo.State.success
            || this.taskInfo.getState() == TaskInfo.State.error)) {
         Exception e = this.verifyTaskState(taskInfo);
         return finish(e);
      }
      {
         ListenableFuture<Void> future = this.taskService.setProgress(this.taskId, 100);
         registerFuture("future", future);
      }

      return PHASES.phaseCompleteTask();
   }

   public Phase phaseCompleteTask() {
      setTaskState(result, error);
      return PHASES.phaseCollectResult();
   }

   @SneakyThrows
   private void setTaskState(Object result, Exception error) {
      // The handle is borrowed for the task's server and closed when the block ends. The future is
      // registered with the handle and with the activity, and phaseCollectResult reads the
      // activity's copy. @SneakyThrows lets checked exceptions escape without a throws clause.
      try (VcVimHandle handle = vcVimHandleFactory.borrow(taskRef.getServerGuid())) {
         Task task = (Task) handle.createStub(taskRef);
         BlockingFuture<Void> future = new BlockingFuture<>();

         // Example: ERROR sends TaskInfo.State.error with a null result and the given exception,
         // while CANCEL calls cancel and ignores both values.
         switch (state) {
            case SUCCESS:
               task.setState(TaskInfo.State.success, result,
                     null, future);
               break;
            case ERROR:
               task.setState(TaskInfo.State.error, null,
                     error, future);
               break;
            case CANCEL:
               task.cancel(future);
               break;
            default:
               assert false : "Unknown state " + state;
         }

         handle.registerFuture(future);
         registerFuture("future", future);
      }
   }

   public Phase phaseCollectResult() {
      try {
         // no value is expected for success or error
         getFutureResult("future");
         return PHASES.phaseCleanup();
      } catch (ExecutionException e) {
         // Causes are checked in order: protocol error with a delay left, then InvalidState,
         // ManagedObjectNotFound, InvalidRequest, and finally any other failure.
         Throwable cause = e.getCause();
         switch (state) {
            case SUCCESS:
            case ERROR:
               // A protocol error resends through retryVmomiException; once no delay is left it
               // falls through to the final failure below.
               if (cause instanceof VmomiProtocolException && retryTool.haveNextDelay()) {
                  getLogger().debug("Failed to set state for task: taskId={0}, state={1}, error is {2}. Will retry.",
                        taskId, state, cause.getMessage());
                  this.retryVmomiException();
                  return PHASES.phaseCollectResult().delayInMs(retryTool.getNextDelayMillis());
               } else if (cause instanceof InvalidState) {
                  getLogger().warn("Failed to set state for task: taskId={0}, state={1}, error is {2}",
                        taskId, state, cause.getMessage());
                  // InvalidState may mean the task already finished, so its info is fetched and
                  // phaseDoneRefreshTask decides, keeping the original cause.
                  this.refreshTask();
                  return PHASES.phaseDoneRefreshTask(cause);
               } else if (cause instanceof ManagedObjectNotFound) {
                  // A missing task object or a rejected request is not retried; the cause goes
                  // straight to finish.
                  getLogger().error(e, "Failed to set state for task: taskId={0}, state={1}, error is {2}",
                        taskId, state, cause.getMessage());
                  return finish(cause);
               } else if (cause instanceof InvalidRequest) {
                  getLogger().error(e, "Failed to set state for task: taskId={0}, state={1}, error is {2}",
                        taskId, state, cause.getMessage());
                  return finish(cause);
               }

               // Other causes are retried with the original result and error through
               // phaseRetrySetState, after the tool's next delay.
               if (retryTool.haveNextDelay()) {
                  final long delayMillis = retryTool.getNextDelayMillis();
                  getLogger().error(e, "Failed to set state for task: "
                              + "taskId={0}, state={1}, error is {2}. " + "Retry in {3} ms. {4} attempt(s) left",
                        taskId, state, (cause == null ? e.getMessage() : cause.getMessage()), delayMillis,
                        retryTool.getRetryAttemptsLeft());

                  return PHASES.phaseRetrySetState().delayInMs(delayMillis);
               }

               // Reached once all delays are used, including by a repeated protocol error; the
               // activity finishes with the cause.
               getLogger().error(e, "Failed to set state for task: "
                           + "taskId={0}, state={1}, error is {2}. " + "Retried {3} times with no success.",
                     taskId, state, (cause == null ? e.getMessage() : cause.getMessage()),
                     retryTool.getRetryAttemptsCount());

               return finish(cause);

            case CANCEL:
               // Cancellation failures are not retried; if the ExecutionException has no cause, it
               // is passed to finish itself.
               getLogger().error(e, "Failed to cancel task: {0}", taskId);
               return finish((cause == null ? e : cause));

            default:
               assert false : "Unknown state " + state;
         }
      }

      // unsupported state
      return PHASES.phaseCleanup();
   }

   /**
    * Returns null when the finished task already holds the requested state, otherwise an
    * IllegalStateException. Example: a task in success that is not cancelled, with ERROR
    * requested, reaches the last branch and yields "already finished". A cancelled task with
    * SUCCESS requested yields "Task is cancelled."
    */
   private Exception verifyTaskState(TaskInfo task) {
      if ((task.getState() == TaskInfo.State.success && state.equals(State.SUCCESS))
            || (task.getState() == TaskInfo.State.error && state.equals(State.ERROR))) {
         // task is already completed (and no state is to be changed).
         getLogger().debug("Task already finished, taskId={0}, current_state={1}, state to set={2}",
               taskId, task.getState(), state);
         return null;
      } else if (task.isCancelled() && state.equals(State.SUCCESS)) {
         getLogger().error("Task already cancelled, taskId={0}, current_state={1}, state to set={2}",
               taskId, task.getState(), state);
         return new IllegalStateException("Task is cancelled.");
      } else {
         getLogger().error("Task already finished, taskId={0}, current_state={1}, state to set={2}",
               taskId, task.getState(), state);
         return new IllegalStateException("Task is already finished, cannot change its state.");
      }
   }

   /**
    * Used only for protocol retries: SUCCESS resends with no result, and ERROR with a new VimFault
    * in place of the stored values.
    */
   private void retryVmomiException() {
      switch (this.state) {
         case SUCCESS:
            this.setTaskState(null, null);
            break;
         case ERROR:
            this.setTaskState(null, new VimFault());
            break;
         default:
            assert false : "Illegal state" + state;
            break;
      }
   }

   @SneakyThrows
   private void refreshTask() {
      // Same borrow pattern as setTaskState, but the TaskInfo future is stored under "refreshTask"
      // for phaseDoneRefreshTask.
      try (VcVimHandle handle = vcVimHandleFactory.borrow(taskRef.getServerGuid())) {
         Task task = (Task) handle.createStub(taskRef);
         BlockingFuture<TaskInfo> future = new BlockingFuture<>();
         task.getInfo(future);
         registerFuture("refreshTask", future);
      }
   }

   public Phase phaseRetrySetState() {
      setTaskState(result, error);
      return PHASES.phaseCollectResult();
   }

   /**
    * Finishes without error only when the refreshed task already holds the requested state. A
    * cancelled task finishes with CancellationException, and a mismatch or failed fetch finishes
    * with the original cause.
    */
   public Phase phaseDoneRefreshTask(Throwable cause) {
      try {
         TaskInfo info = (TaskInfo) this.getFutureResult("refreshTask");
         if (info.isCancelled()) {
            return finish(new CancellationException());
         }
         Exception e = this.verifyTaskState(info);
         if (e == null) {
            return finish();
         }

      } catch (ExecutionException e1) {
         // move to the next step.
         getLogger().error("Failed to retrieve task information, taskId = {0}", taskId);
      }
      getLogger().error("Failed to complete task: taskId={0}, state={1}, error is {2}",
            taskId, state, cause.getMessage());
      return finish(cause);
   }

   /**
    * Reached after a successful state change or from the unsupported-state fallthrough; the task
    * is removed from VcTaskService before finishing.
    */
   public Phase phaseCleanup() {
      taskService.unregisterTask(taskId);
      return finish();
   }

   /**
    * Used only by phaseBegin for an unknown task.
    */
   private Phase cleanupWithError(Exception exception) {
      taskService.unregisterTask(taskId);
      return finish(exception);
   }
}
