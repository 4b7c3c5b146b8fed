package com.vmware.vdcs.task.model;

import java.util.Calendar;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Row of the vcenter task table: a vCenter task that a task activity of this service tracks.
 * Mapped by VcenterTaskEntity.hbm.xml.
 */
@Getter
@Setter
@ToString
public class VcenterTaskEntity {
   private String taskId;
   private String taskMoref;
   private String taskType;
   private String entityId;
   private String state;
   private Calendar creationTime;
   /**
    * progress and autoTerminateAtStartup are primitives, so they read 0 and false until set and
    * cannot hold null.
    */
   private int progress;
   private boolean autoTerminateAtStartup;
}
