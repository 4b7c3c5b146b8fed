/*
 * Fails, at application startup, every vCenter task the DAO reports as marked for auto-termination
 * and created before the given startup time. The work runs as two phases of a simple activity.
 * phaseBegin queries the DAO and collects the task ids. phaseTerminateVcenterTasks then hands each
 * id to VcTaskService.failTask with a restart error and finishes. Only the ids are carried from
 * one phase to the next, not the entities.
 */
package com.vmware.vdcs.task.impl;

import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vcde.util.ExceptionConverter;
import com.vmware.vcde.util.vapi.VapiErrorBuilder;
import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vdcs.task.dao.VcenterTaskDao;
import com.vmware.vdcs.task.model.VcenterTaskEntity;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Find vcenterTask entities that created at before startup. And mark those tasks terminated.
 */
@TransientActivity
public class AutoTerminateVcenterTaskActivity extends SimpleActivity<Void> {
   /**
    * Phase handle for this class; calling a phase method on it yields the Phase to run next, with
    * its arguments.
    */
   private static final AutoTerminateVcenterTaskActivity PHASES =
         Phases.of(AutoTerminateVcenterTaskActivity.class);
   private static final Logger logger = LoggerHelper.getLogger(AutoTerminateVcenterTaskActivity.class);

   @Autowired
   private VcTaskService taskService;
   @Autowired
   private VcenterTaskDao vcenterTaskDao;

   /**
    * Cutoff passed to the DAO query; only the second constructor sets it, so the no-argument
    * constructor leaves it null.
    */
   private Date startupTime;

   public AutoTerminateVcenterTaskActivity(){
   }

   public AutoTerminateVcenterTaskActivity(Date startup) {
      super(UUID.randomUUID().toString(), UUID.randomUUID().toString());
      this.startupTime = startup;
   }

   public Phase phaseBegin() {
      // Each entry is logged as it is collected; an empty list still moves to the next phase,
      // which then fails nothing and finishes.
      List<VcenterTaskEntity> list = vcenterTaskDao.findAutoTerminateTasksByCreationTime(startupTime);
      List<String> taskIds = new ArrayList<>();
      for (VcenterTaskEntity task : list) {
         taskIds.add(task.getTaskId());
         logger.debug("vCenter task (id:{0}, type:{1}, moref:{2}, entityId:{3}, state:{4}) will be terminated",
               task.getTaskId(),
               task.getTaskType(),
               task.getTaskMoref(),
               task.getEntityId(),
               task.getState());
      }
      return PHASES.phaseTerminateVcenterTasks(taskIds);
   }

   public Phase phaseTerminateVcenterTasks(List<String> taskIds) {
      // fail the task with error
      for (String taskId : taskIds){
         // Every task gets the same InternalServerError keyed to the restart message, converted by
         // ExceptionConverter before being passed to failTask.
         com.vmware.vapi.std.errors.InternalServerError error = VapiErrorBuilder.build(
               com.vmware.vapi.std.errors.InternalServerError.class,
               MessageKeys.task_failed_due_to_restart);

         Exception vimError = ExceptionConverter.convertToVimException(error);
         taskService.failTask(taskId.toString(), vimError);
      }

      logger.debug("All auto-terminate vCenter tasks are cleaned");
      return finish();
   }
}
