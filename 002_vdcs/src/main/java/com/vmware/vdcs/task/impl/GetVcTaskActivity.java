package com.vmware.vdcs.task.impl;

import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandleFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Get task activity.
 */
@TransientActivity
public class GetVcTaskActivity extends
		SimpleActivity<TaskInfo> {
	private static final GetVcTaskActivity PHASES =
			Phases.of(GetVcTaskActivity.class);
	// Keys for handling future results / future handles in the activity state.
	private static final String RECENT_TASKS_FUTURE = "recentTasksFuture";

	@Autowired
	private VcVimHandleFactory vcVimHandleFactory;
	private String taskId;

	public GetVcTaskActivity() {
		super();
	}

	public GetVcTaskActivity(String taskId) {
        // Each activity instance gets fresh random ids.
        super(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        this.taskId = taskId;
    }

	@SneakyThrows
	public Phase phaseBegin() {
	    // Only retrieve the recent task list instead of task detail info
		try (VcVimHandle vimHandle = vcVimHandleFactory.borrow()) {
			Future<List<TaskInfo>> recentTasksFuture
	          = vimHandle.getInventory().getRecentTasks();
			// phaseGetTaskRefByTaskId reads the result by this key.
			registerFuture(RECENT_TASKS_FUTURE, recentTasksFuture);
	    }
		return PHASES.phaseGetTaskRefByTaskId();
	}

	public Phase phaseGetTaskRefByTaskId() {
		List<TaskInfo> taskInfoList = getUncheckedFutureResult(RECENT_TASKS_FUTURE);

		// Search task id in activation id field, if not found, the activity
		// finishes without a result
		for (TaskInfo task : taskInfoList) {
			// Only the recent task list is searched, so an older task is not found; taskId must be
			// non-null and the first match wins.
			if (taskId.equals(task.getActivationId())) {
				return finish(task);
			}
		}
		// Finishing with no argument means the activity has no TaskInfo result.
		return finish();
	}

}
