// Replaces the vCenter task library's TaskInfo: the record of one task kept by the TaskManager.
package com.vmware.vcenter.lib.task;

import java.util.UUID;

public class TaskInfo<X> {
   private final UUID taskId;
   private final String taskType;
   private final String initiatedBy;
   private final String target;
   private final String targetName;
   private final boolean cancelable;
   private volatile TaskState state = TaskState.QUEUED;
   private volatile int progress;
   private volatile X result;
   private volatile Exception error;
   private volatile boolean cancelled;

   TaskInfo(UUID taskId, String taskType, String initiatedBy, String target, String targetName,
         boolean cancelable) {
      this.taskId = taskId;
      this.taskType = taskType;
      this.initiatedBy = initiatedBy;
      this.target = target;
      this.targetName = targetName;
      this.cancelable = cancelable;
   }

   public UUID getTaskId() {
      return taskId;
   }

   public String getTaskType() {
      return taskType;
   }

   public String getInitiatedBy() {
      return initiatedBy;
   }

   public String getTarget() {
      return target;
   }

   public String getTargetName() {
      return targetName;
   }

   public boolean isCancelable() {
      return cancelable;
   }

   public TaskState getState() {
      return state;
   }

   void setState(TaskState state) {
      this.state = state;
   }

   public int getProgress() {
      return progress;
   }

   void setProgress(int progress) {
      this.progress = progress;
   }

   public X getResult() {
      return result;
   }

   public Exception getError() {
      return error;
   }

   void setError(Exception error) {
      this.error = error;
   }

   public boolean isCancelled() {
      return cancelled;
   }

   void setCancelled(boolean cancelled) {
      this.cancelled = cancelled;
   }

   @Override
   public String toString() {
      return "TaskInfo{taskId=" + taskId + ", taskType=" + taskType + ", initiatedBy=" + initiatedBy
            + ", target=" + target + ", targetName=" + targetName + ", cancelable=" + cancelable
            + ", state=" + state + ", progress=" + progress + ", result=" + result + ", error=" + error
            + ", cancelled=" + cancelled + "}";
   }
}
