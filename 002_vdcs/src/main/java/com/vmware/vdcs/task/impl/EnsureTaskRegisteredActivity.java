package com.vmware.vdcs.task.impl;

import com.google.common.util.concurrent.ListenableFuture;
import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandleFactory;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Activity that makes sure a task is registered.
 *
 * <p>There can be two situations when we receive a task registration request.
 *
 *  1.The task is in vCenter but not yet in cache, in this case
 *    we need to add it to cache by TaskRef or taskId.
 *
 *  2.The task is not in vCenter and not in cache. In this case, we need
 *    to create the task, add it to cache and set it to the requested state.
 *
 */
@TransientActivity
public class EnsureTaskRegisteredActivity extends SimpleActivity<ManagedObjectReference> {
	/**
	 * Phase methods called on PHASES only name the next step to run; every transition below
	 * returns one of them.
	 */
	private static final EnsureTaskRegisteredActivity PHASES =
		     Phases.of(EnsureTaskRegisteredActivity.class);
	/**
	 * A failed setState is retried at most MAX_RETRY times, RETRY_DELAY_MS apart, so there are up
	 * to 4 attempts and 3 × 5000 = 15000 ms of waiting.
	 */
	private static final int RETRY_DELAY_MS = 5000;
	/**
	 * Counts retries over the whole life of this activity and is never reset.
	 */
	private int retried = 0;
	private static final int MAX_RETRY = 3;

	@Autowired
	private VcTaskService taskService;
	@Autowired
	private VcVimHandleFactory vcVimHandleFactory;

	private String taskId;
	private ManagedObjectReference taskRef;
	private String taskType;
	private String initiatedBy;
	private ManagedObjectReference target;
	private String targetName;
	private boolean cancelable;
	private TaskInfo.State taskState;
	private TaskInfo taskInfo;
	private boolean autoTerminateAtStartup;

	public EnsureTaskRegisteredActivity() {
		super();

	}

	/**
	 * taskId is required on every path because it is the key for the activation id match and for
	 * the cache; taskRef may be null when only the id is known.
	 */
	public EnsureTaskRegisteredActivity(String taskId,
	                              	    ManagedObjectReference taskRef,
	                              	    String taskType,
	                                    String initiatedBy,
	                                    ManagedObjectReference target,
	                                    String targetName,
	                                    boolean cancelable,
	                                    TaskInfo.State taskState,
	                                    boolean autoTerminateAtStartup) {
	    // Each activity instance gets fresh random ids.
	    super(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	    this.taskId = taskId;
	    this.taskRef = taskRef;
	    this.taskType = taskType;
	    this.initiatedBy = initiatedBy;
	    this.target = target;
	    this.targetName = targetName;
	    this.cancelable = cancelable;
	    this.taskState = taskState;
	    this.autoTerminateAtStartup = autoTerminateAtStartup;
	}


	public Phase phaseBegin() {
		// Without a reference, the task must first be found by taskId among vCenter's recent
		// tasks.
		if (taskRef == null) {
			return PHASES.phaseGetTaskInfoByTaskId();
		} else {
			return PHASES.phaseGetTaskInfo();
		}
	}

	@SneakyThrows
	public Phase phaseGetTaskInfoByTaskId() {
		// Only retrieve the recent task list instead of task detail info
		try (VcVimHandle vimHandle = vcVimHandleFactory.borrow()) {
			Future<List<TaskInfo>> recentTasksFuture
		          = vimHandle.getInventory().getRecentTasks();
			// The next phase reads the result by this exact key.
			registerFuture("recentTasksFuture", recentTasksFuture);
		}
		return PHASES.phaseCompleteGetTaskInfoByTaskId();
	}

	public Phase phaseCompleteGetTaskInfoByTaskId() {

		List<TaskInfo> taskInfoList = getUncheckedFutureResult("recentTasksFuture");

		// Search task id in activation id field
		for (TaskInfo task : taskInfoList) {
			// vCenter keeps our taskId in the activation id field, and the first match wins.
			if (taskId.equals(task.getActivationId())) {
				taskRef = task.getTask();
				// The task is now cached, so the lookup in phaseGetTaskInfo finds it without
				// another vCenter call.
				taskService.registerTask(taskId, task, autoTerminateAtStartup);
				break;
			}
		}

		// The task is not found in vCenter. We need to register the task
		// to vCenter
		if (taskRef == null) {
			// The reference of the created task arrives through the future, which phaseCollectTask
			// reads.
			ListenableFuture<ManagedObjectReference> future
		          = taskService.queueTask(taskId, taskType,
		        		  initiatedBy,
		        		  target, targetName, cancelable,
		        		  autoTerminateAtStartup);
			// The key "future" is reused by later phases; each one reads its result before the
			// next registration replaces it.
			registerFuture("future", future);
			return PHASES.phaseCollectTask();
		}

		return PHASES.phaseGetTaskInfo();
	}

	public Phase phaseCollectTask() {
		taskRef = getUncheckedFutureResult("future");

		taskInfo = taskService.getTaskInfo(taskId);

		return PHASES.phaseGetTaskInfo();
	}

	@SneakyThrows
	public Phase phaseGetTaskInfo() {
		// This is checked only when assertions are enabled.
		assert(taskRef != null);

		// The cache is tried first; vCenter is queried only when it has no entry.
		taskInfo = taskService.getTaskInfo(taskId);

		if (taskInfo == null) {
			getLogger().debug("unknown task info: {0}. reading task info", taskRef);
			try (VcVimHandle vimHandle = vcVimHandleFactory.borrow()) {
				Task task = vimHandle.createStub(taskRef);
				BlockingFuture<TaskInfo> future = new BlockingFuture<>();
				task.getInfo(future);
				registerFuture("future", future);
			}
			return PHASES.phaseCollectTaskInfo();
		} else {
			return PHASES.phaseSetState();
		}
	}

	public Phase phaseCollectTaskInfo() {
		try{
			// An ExecutionException here means vCenter did not return the info.
			taskInfo = getFutureResult("future");
			taskService.registerTask(taskId, taskInfo, autoTerminateAtStartup);
		} catch (ExecutionException ex) {
			// If the task info can't be read from vCenter, the task is taken as
			// missing there and a new one is created.
			ListenableFuture<ManagedObjectReference> future
		          = taskService.queueTask(taskId, taskType,
		        		  initiatedBy,
		        		  target, targetName, cancelable,
		        		  autoTerminateAtStartup);
			registerFuture("future", future);

			return PHASES.phaseCollectTask();
		}

		return PHASES.phaseSetState();
	}

	public Phase phaseSetState() {
		// TaskInfo can be null if nothing was returned in phaseCollectTaskInfo
		if (taskInfo == null) {
			getLogger().error("Failed to register task taskId={0}, inputTaskRef={1}, " +
				"taskType={2}," +
			    "initiatedBy={3}, target={4}, cancelable={5}, taskState={6}, description={8}",
			    taskId, taskRef, taskType, initiatedBy, target, cancelable, taskState);
			return finish(taskRef);
		} else {
			// Only change the state when it differs; otherwise done with this activity
			if (taskInfo.getState() != taskState) {
				setState();
				return PHASES.phaseCollectSetState();
			} else  {
				return finish(taskRef);
			}
		}
	}

	@SneakyThrows
	private void setState() {
		try (VcVimHandle vimHandle = vcVimHandleFactory.borrow()) {
			Task task = vimHandle.createStub(taskRef);
			BlockingFuture<Void> future = new BlockingFuture<>();
			// The final state is pushed to vCenter only when it differs from the current one.
			task.setState(taskState, null, null, future);
			registerFuture("future", future);
		}
	}

	public Phase phaseCollectSetState() {
		try {
			getFutureResult("future");
			// Keeps the local copy in step with vCenter after a successful change.
			taskInfo.setState(taskState);
		} catch (ExecutionException e) {
			// Retry on socket timeouts and runtime faults. If the task already
			// has the desired state, the failure is ignored.
			final Throwable cause = e.getCause();
			if (shouldRetry(cause)) {
				getLogger().error("Cannot change state for {0} from {1} to {2}." +
						" Runtime error reported for task.setState {3}. retrying...",
						taskRef, taskInfo.getState(), taskState, e.getMessage());

				return PHASES.phaseRetrySetState().delayInMs(RETRY_DELAY_MS);
			} else if (taskInfo.getState() == taskState) {
				getLogger().error("Task {0} has already been set to desired state. Current state = {1}",
						taskRef, taskInfo.getState());

				return finish(taskRef);
			}

			getLogger().error("Cannot change state for {0} from {1} to {2}.",
				taskRef, taskInfo.getState(), taskState);

			return finishExecutionException(e);
		}

		return finish(taskRef);
	}

	public boolean shouldRetry(Throwable cause) {
		// A null cause or any other fault type ends the retries; the counter grows only when a
		// retry is granted.
		if (retried < MAX_RETRY && cause != null &&
			(cause instanceof SocketTimeoutException ||
			 cause instanceof RuntimeFault)) {
			retried++;
			return true;
		}

		return false;
	}

	public Phase phaseRetrySetState() {
		setState();
		// The result is collected in the same step, so a further failure can schedule another
		// delayed retry until MAX_RETRY is used up.
		return phaseCollectSetState();
	}
}
