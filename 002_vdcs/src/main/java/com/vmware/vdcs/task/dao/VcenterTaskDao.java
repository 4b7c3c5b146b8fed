package com.vmware.vdcs.task.dao;

import com.vmware.vdcs.task.model.VcenterTaskEntity;

import java.util.Date;
import java.util.List;

/**
 * Persistence for vCenter task entities keyed by task id; the startup auto-terminate activity
 * reads it.
 */
public interface VcenterTaskDao {

   VcenterTaskEntity get(final String taskId);

   /**
    * Find tasks that started before startup time
    * and marked for cleanup at startup
    */
   List<VcenterTaskEntity> findAutoTerminateTasksByCreationTime(final Date startupTime);

   <T> void insert(VcenterTaskEntity task);

   <T> void update(VcenterTaskEntity task);

   void delete(String taskId);

}
