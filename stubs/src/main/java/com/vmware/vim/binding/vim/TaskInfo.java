// Replaces the vim binding's TaskInfo data object: the state of a vCenter task.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Holds a subset of the vSphere TaskInfo: fields such as startTime, completeTime, reason and
 * description are absent here.
 */
public class TaskInfo implements Serializable {
   private static final long serialVersionUID = 1L;

   public enum State {
      queued, running, success, error
   }

   private String key;
   private ManagedObjectReference task;
   private String name;
   private String descriptionId;
   private ManagedObjectReference entity;
   private String entityName;
   private State state;
   private boolean cancelled;
   private boolean cancelable;
   private Exception error;
   private Object result;
   private Integer progress;
   private Calendar queueTime;
   private String activationId;
   private String parentTaskKey;
   private String initiatedBy;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public ManagedObjectReference getTask() {
      return task;
   }

   public void setTask(ManagedObjectReference task) {
      this.task = task;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescriptionId() {
      return descriptionId;
   }

   public void setDescriptionId(String descriptionId) {
      this.descriptionId = descriptionId;
   }

   public ManagedObjectReference getEntity() {
      return entity;
   }

   public void setEntity(ManagedObjectReference entity) {
      this.entity = entity;
   }

   public String getEntityName() {
      return entityName;
   }

   public void setEntityName(String entityName) {
      this.entityName = entityName;
   }

   public State getState() {
      return state;
   }

   public void setState(State state) {
      this.state = state;
   }

   public boolean isCancelled() {
      return cancelled;
   }

   public void setCancelled(boolean cancelled) {
      this.cancelled = cancelled;
   }

   public boolean isCancelable() {
      return cancelable;
   }

   public void setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
   }

   public Exception getError() {
      return error;
   }

   public void setError(Exception error) {
      this.error = error;
   }

   public Object getResult() {
      return result;
   }

   public void setResult(Object result) {
      this.result = result;
   }

   public Integer getProgress() {
      return progress;
   }

   public void setProgress(Integer progress) {
      this.progress = progress;
   }

   public Calendar getQueueTime() {
      return queueTime;
   }

   public void setQueueTime(Calendar queueTime) {
      this.queueTime = queueTime;
   }

   public String getActivationId() {
      return activationId;
   }

   public void setActivationId(String activationId) {
      this.activationId = activationId;
   }

   public String getParentTaskKey() {
      return parentTaskKey;
   }

   public void setParentTaskKey(String parentTaskKey) {
      this.parentTaskKey = parentTaskKey;
   }

   public String getInitiatedBy() {
      return initiatedBy;
   }

   public void setInitiatedBy(String initiatedBy) {
      this.initiatedBy = initiatedBy;
   }

   @Override
   public String toString() {
      return "TaskInfo[key=" + key + ", task=" + task + ", descriptionId=" + descriptionId + ", entity=" + entity
            + ", entityName=" + entityName + ", state=" + state + ", cancelled=" + cancelled + ", cancelable="
            + cancelable + ", progress=" + progress + ", activationId=" + activationId + ", initiatedBy="
            + initiatedBy + ", result=" + result + ", error=" + error + "]";
   }
}
