/*
 * Tracks vCenter tasks for this service, keeping in-memory maps from task id to task reference and
 * TaskInfo, plus per-task cancellation handlers, and mirroring each task into a database row
 * through the DAO. Queueing, completing, failing, cancelling and ensuring registration are
 * submitted as activities on the executor. The protected registerTask and unregisterTask add and
 * remove map entries, DB rows and property-collector watches under one lock. objectModified
 * receives info.cancelled changes for watched tasks and calls their handlers. When the maps lack a
 * task, getTaskInfo and getTask rebuild the entry from the stored moref.
 */
package com.vmware.vdcs.task.impl;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.vmware.vcloud.activity.toolkit.simple.executor.ListenableFutureFactory;
import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityExecutor;
import com.vmware.vdcs.activation.CancelationHandler;
import com.vmware.vdcs.task.TaskService;
import com.vmware.vdcs.task.dao.VcenterTaskDao;
import com.vmware.vdcs.task.model.VcenterTaskEntity;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;
import com.vmware.vsphere.vcde.vspheremgmt.propertycollector.ModifyListener;
import com.vmware.vsphere.vcde.vspheremgmt.propertycollector.VcPropertyCollector;
import com.vmware.vsphere.vcde.vspheremgmt.propertycollector.VcPropertyCollectorManager;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandleFactory;
import com.vmware.vsphere.vcde.vspheremgmt.vim.VimTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implements ModifyListener so it can be passed to listenForModifications, and InitializingBean so
 * Spring calls afterPropertiesSet once the autowired fields are set.
 */
public class VcTaskService implements TaskService, ModifyListener, InitializingBean {

   private static final Logger logger = LoggerHelper.getLogger(VcTaskService.class);

   @Autowired
   private VcPropertyCollectorManager vcPropertyCollectorManager;

   @Autowired
   private VcVimHandleFactory vcVimHandleFactory;

   @Autowired
   private ListenableFutureFactory listenableFutureFactory;

   @Autowired
   private SimpleActivityExecutor executor;

   @Autowired
   private VcenterTaskDao vcenterTaskDao;

   /**
    * Passed as is into every QueueTaskActivity and stays null until setExtensionPaths is called.
    */
   private List<String> extensionPaths;

   private int extensionRegistrationRetries = 3;

   public void setExtensionPaths(List<String> extensionPaths) {
      this.extensionPaths = extensionPaths;
   }

   public int getExtensionRegistrationRetries() {
      return this.extensionRegistrationRetries;
   }

   public void setExtensionRegistrationRetries(int extensionRegistrationRetries) {
      this.extensionRegistrationRetries = extensionRegistrationRetries;
   }

   // Cache for vCenter tasks in progress
   private final Map<String, ManagedObjectReference> tasks = new ConcurrentHashMap<>();
   /**
    * Inverse of tasks, used by objectModified and unregisterTask to go from a moref back to a task
    * id; registerTask and updateTaskIfNeeded write both maps together.
    */
   private final Map<ManagedObjectReference, String> tasksInv = new ConcurrentHashMap<>();
   /**
    * Cached TaskInfo objects whose cancelled flag, state and progress this class sets itself after
    * vCenter confirms a change.
    */
   private final Map<String, TaskInfo> taskInfos = new ConcurrentHashMap<>();
   /**
    * A task with no entry here is treated by addCancelHandler as unknown or finished; entries are
    * created only in registerTask and removed in unregisterTask.
    */
   private final Map<String, Collection<CancelationHandler>> cancelHandlers = new ConcurrentHashMap<>();

   // task registration / unregistration internal synchronization
   private final Object lock = new Object();

   /**
    * Registers the info.cancelled property for listening on task objects.
    * */
   @Override
   public void afterPropertiesSet() {
      // Makes property collectors report changes to this property on Task objects; objectModified
      // ignores every other path.
      vcPropertyCollectorManager.registerProperties(Task.class, "info.cancelled");
   }

   private Task getTask(ManagedObjectReference taskRef, VcVimHandle handle) {

      // The stub is bound to the handle's client, so callers use it only inside the try block that
      // holds the handle.
      return (Task) handle.getSvc().getClient().createStub(Task.class, taskRef);
   }

   /**
    * Callback invoked when a watched property changes.
    * Invokes all registered cancel handlers for the task associated with the given taskRef.
    */
   @Override
   public void objectModified(ManagedObjectReference taskRef, String path, Object value,
         PropertyCollector.Change.Op op) {

      if (!"info.cancelled".equals(path)) {
         return;
      }

      // A value of false only means the flag is clear, so only a true value goes on to the
      // handlers.
      if (value.equals(Boolean.FALSE)) {
         // We are not interested in anything apart from cancel request
         return;
      }

      // Find cancel handlers list
      String taskId = tasksInv.get(taskRef);
      if (taskId == null)
         return;

      // Lets a handler added from now on see the cancel request (see addCancelHandler)
      TaskInfo taskInfo = taskInfos.get(taskId);
      // The flag is set before the handlers are read so that addCancelHandler, which checks it
      // after adding, calls a late handler itself.
      if (taskInfo != null)
         taskInfo.setCancelled(true);

      Collection<CancelationHandler> handlers = cancelHandlers.get(taskId);
      if (handlers == null)
         return;
      // Iterates over a copy so handlers added concurrently do not disturb the loop; each call has
      // its own try so one failing handler does not stop the rest.
      for (CancelationHandler cancelHandler : new ArrayList<>(handlers)) {
         try {
            cancelHandler.cancel(taskId);

         } catch (Exception t) {
            logger.error(t, "cancelation handler failed");
         }
      }
   }

   /**
    * Submit task registration.
    *
    */
   @Override
   public ListenableFuture<ManagedObjectReference> queueTask(String taskId, String taskType, String initiatedBy,
         ManagedObjectReference target, String targetName, boolean cancelable, boolean autoTerminateAtStartup) {

      // Check for resubmitted tasks
      ManagedObjectReference taskRef = tasks.get(taskId);
      // Only tasks still in the cache are detected; the cached reference is returned at once and
      // no new activity is submitted.
      if (taskRef != null) {
         logger.debug("Task " + taskId + " resubmitted");
         return Futures.immediateFuture(taskRef);
      }

      // Submit a new register task activity
      QueueTaskActivity activity = new QueueTaskActivity(taskId, taskType, initiatedBy, target, targetName, cancelable,
            autoTerminateAtStartup, extensionPaths);
      return executor.submit(activity);
   }

   /**
    * Add a task to internal cache
    */
   protected void registerTask(String taskId, TaskInfo taskInfo, boolean autoTerminateAtStartup) {

      // Holding the lock keeps the four maps, the watch and the DB row consistent with concurrent
      // unregisterTask and addCancelHandler calls.
      synchronized (lock) {
         tasks.put(taskId, taskInfo.getTask());
         tasksInv.put(taskInfo.getTask(), taskId);
         taskInfos.put(taskId, taskInfo);
         // put replaces any existing set, so registering the same id again drops handlers added
         // earlier.
         cancelHandlers.put(taskId, Collections.synchronizedSet(new HashSet<CancelationHandler>()));

         // Ensure taskRef is watched for future cancel requests.
         VcPropertyCollector vcPropertyCollector = vcPropertyCollectorManager.getOrCreateVcPropertyCollector(taskInfo
               .getTask().getServerGuid());
         vcPropertyCollector.listenForModifications(this, taskInfo.getTask());

         // persist this task to DB
         boolean taskExists = true;
         // Upsert: an existing row for the id is updated, otherwise a new entity is inserted.
         VcenterTaskEntity taskEntity = vcenterTaskDao.get(taskId);
         if (taskEntity == null) {
            taskExists = false;
            taskEntity = new VcenterTaskEntity();
         }
         taskEntity.setTaskId(taskId);
         taskEntity.setTaskMoref(taskInfo.getTask().getValue());
         taskEntity.setTaskType(taskInfo.getDescriptionId());
         taskEntity.setEntityId(taskInfo.getEntity().getValue());
         taskEntity.setCreationTime(taskInfo.getQueueTime());
         // A null progress is stored as 0.
         taskEntity.setProgress(taskInfo.getProgress() == null ? 0 : taskInfo.getProgress());
         taskEntity.setState(taskInfo.getState().name());
         taskEntity.setAutoTerminateAtStartup(autoTerminateAtStartup);

         if (taskExists) {
            vcenterTaskDao.update(taskEntity);
         } else {
            vcenterTaskDao.insert(taskEntity);
         }
         logger.debug("Registered task id {0} with moref {1}", taskId, taskInfo.getTask().getValue());
      }
   }

   @Override
   public void addCancelHandler(String taskId, CancelationHandler cancelHandler) {

      // Add to the back of handlers list
      synchronized (lock) {
         // Read under the lock so a handler cannot be added to a set that unregisterTask is
         // removing at the same moment.
         Collection<CancelationHandler> handlers = cancelHandlers.get(taskId);
         if (handlers == null) {
            logger.warn("Failed to add cancelation handler. Either the task is unknown or has already completed: {0} ({1})",
                  taskId, cancelHandler.getClass().getSimpleName());
            return;
         }
         handlers.add(cancelHandler);
      }

      // In rare multi-threading cases when cancel handler gets added
      // after cancel was requested and all other handlers already
      // invoked, we have to invoke this handler directly.
      TaskInfo taskInfo = taskInfos.get(taskId);
      // Checked after adding, so if objectModified copied the set after this add, the same handler
      // can be called twice.
      if (taskInfo != null && taskInfo.isCancelled()) {
         try {
            cancelHandler.cancel(taskId);

         } catch (Exception t) {
            logger.error(t, "cancelation handler failed");
         }
      }
   }

   @Override
   public ListenableFuture<Void> startTask(final String taskId) {

      // Check if specified task is known to the service
      final ManagedObjectReference taskRef = tasks.get(taskId);
      if (taskRef == null) {
         logger.warn("Unknown taskId: {0}", taskId);
         return Futures.immediateFuture(null);
      }

      BlockingFuture<Void> future = new BlockingFuture<>();
      // The handle is borrowed for the server owning the task and returned at the end of the
      // block; the call completes later through the registered future.
      try (VcVimHandle handle = vcVimHandleFactory.borrow(taskRef.getServerGuid())) {
         Task task = getTask(taskRef, handle);
         // Asks vCenter to move the task to running; the local state changes only in onSuccess.
         task.setState(TaskInfo.State.running, null, null, future);
         handle.registerFuture(future);
      }

      final ListenableFuture<Void> resultFuture = listenableFutureFactory.toListenableFuture(future);
      Futures.addCallback(resultFuture, new FutureCallback<Void>() {
         @Override
         public void onSuccess(Void result) {
            // setProgress drops updates until this state is set, so progress sent before vCenter
            // confirms the start is ignored.
            taskInfos.get(taskId).setState(TaskInfo.State.running);
            VcenterTaskEntity taskEntity = vcenterTaskDao.get(taskId);
            if (taskEntity != null) {
               taskEntity.setState(TaskInfo.State.running.toString());
               vcenterTaskDao.update(taskEntity);
            }
         }

         @Override
         public void onFailure(Throwable t) {
            logger.error(t, "Failed to start task: {0}", taskRef);
         }
      });
      return resultFuture;
   }

   /**
    * Look for the task reference by task id and set the task progress.
    */
   @Override
   public ListenableFuture<Void> setProgress(String taskId, int progress) {

      ManagedObjectReference taskRef = tasks.get(taskId);
      if (taskRef == null) {
         logger.warn("Task not found, taskId={0}, progress={1}.", taskId, progress);
         return Futures.immediateFuture(null);
      }

      TaskInfo taskInfo = taskInfos.get(taskId);
      logger.debug("Setting progress for task {0} ({1}) from {2} to {3}", taskId, taskRef.toString(),
            taskInfo.getProgress(), progress);

      // if the task is not in running state, return
      if (taskInfo.getState() != TaskInfo.State.running) {
         logger.warn("Task is not in running state, taskId={0}, state={1}, progress={2}.", taskId, taskInfo.getState(),
               progress);
         return Futures.immediateFuture(null);
      }

      // if the task got the progress already, return
      if (taskInfo.getProgress() != null && taskInfo.getProgress() >= progress) {
         if (taskInfo.getProgress() > progress) {
            logger.warn("Trying to move task backward, taskId={0}, current progress={1}, new progress={2}.", taskId,
                  taskInfo.getProgress(), progress);
         }

         return Futures.immediateFuture(null);
      }

      BlockingFuture<Void> future = new BlockingFuture<>();
      try (VcVimHandle handle = vcVimHandleFactory.borrow()) {
         Task task = getTask(taskRef, handle);
         task.UpdateProgress(progress, future);
         handle.registerFuture(future);
      }

      ListenableFuture<Void> resultFuture = listenableFutureFactory.toListenableFuture(future);
      final ListenableFuture<Void> finalResultFuture = resultFuture;
      Futures.addCallback(resultFuture, new FutureCallback<Void>() {
         @Override
         public void onSuccess(Void result) {
            // The cache is raised only on success, so after a failed update a repeat of the same
            // value is sent again.
            taskInfo.setProgress(progress);
         }

         @Override
         public void onFailure(Throwable t) {
            logger.error(t, "Failed to set progress on task: {0}", taskRef);
         }
      });
      // also update task progress in db
      VcenterTaskEntity taskEntity = vcenterTaskDao.get(taskId);
      if (taskEntity != null) {
         taskEntity.setProgress(progress);
         vcenterTaskDao.update(taskEntity);
      }
      return finalResultFuture;
   }

   @Override
   public ListenableFuture<Void> completeTask(String taskId, Object result) {

      // completeTask, failTask and cancelTask all submit a CompleteTaskActivity and differ only in
      // result, error and the SUCCESS, ERROR or CANCEL state.
      CompleteTaskActivity activity = new CompleteTaskActivity(taskId, result, null,
            CompleteTaskActivity.State.SUCCESS);
      return executor.submit(activity);
   }

   @Override
   public ListenableFuture<Void> failTask(String taskId, Exception error) {

      CompleteTaskActivity activity = new CompleteTaskActivity(taskId, null, error, CompleteTaskActivity.State.ERROR);
      return executor.submit(activity);
   }

   /**
    * Unregister a task from internal cache
    */
   protected void unregisterTask(String taskId) {

      // When the task is not cached, only its DB row is deleted; maps and watches are left as they
      // are.
      ManagedObjectReference taskRef = tasks.get(taskId);
      if (taskRef == null) {
         logger.debug("Could not find task by ID: {0}", taskId);

         //fallback to check DB
         VcenterTaskEntity taskEntity = vcenterTaskDao.get(taskId);
         if (taskEntity == null) {
            logger.debug("Task (ID: {0}) is no longer tracked, ignored.", taskId);
            return;
         }

         logger.trace("Got orphanned vCenter task from DB: {0}", taskEntity);

         // remove the orphaned task from DB
         removeTaskFromDb(taskId);
         return;
      }

      unregisterTask(taskRef);
   }

   /**
    * Unregister a task from internal cache
    */
   private void unregisterTask(ManagedObjectReference taskRef) {

      String taskId = null;
      synchronized (lock) {
         // Stop tracking the task
         taskId = tasksInv.remove(taskRef);
         if (taskId != null) {
            tasks.remove(taskId);
            taskInfos.remove(taskId);
            cancelHandlers.remove(taskId);
            logger.debug("Stopped tracking task (ID: {0}, moref: {1})", taskId, taskRef.getValue());
         }

         stopMonitoringTask(taskRef);

         // remove the completed task from DB
         if (taskId != null) {
            removeTaskFromDb(taskId);
         }
      }
   }

   private void stopMonitoringTask(ManagedObjectReference taskRef) {

      // getOrCreate may create a collector for the server just to stop listening on it.
      VcPropertyCollector vcPropertyCollector = vcPropertyCollectorManager.getOrCreateVcPropertyCollector(taskRef
            .getServerGuid());
      vcPropertyCollector.stopListeningForModifications(this, taskRef);
      logger.debug("Stopped monitoring task moref: {0}", taskRef.getValue());
   }

   private void removeTaskFromDb(String taskId) {

      vcenterTaskDao.delete(taskId);
      logger.debug("Unregistered task id {0} from DB", taskId);
   }

   @Override
   public ListenableFuture<Void> cancelTask(String taskId) {

      CompleteTaskActivity activity = new CompleteTaskActivity(taskId, null, null, CompleteTaskActivity.State.CANCEL);
      return executor.submit(activity);
   }

   @Override
   public ListenableFuture<ManagedObjectReference> ensureTaskRegistered(final String taskId,
         final ManagedObjectReference inputTaskRef, final String taskType, final String initiatedBy,
         final ManagedObjectReference target, final String targetName, final boolean cancelable,
         final TaskInfo.State taskState, final boolean autoTerminateAtStartup) {

      EnsureTaskRegisteredActivity activity = new EnsureTaskRegisteredActivity(taskId, inputTaskRef, taskType,
            initiatedBy, target, targetName, cancelable, taskState, autoTerminateAtStartup);
      return executor.submit(activity);
   }

   /**
    * Returns null when neither the cache nor the DB row plus a vCenter lookup yields the task.
    */
   public TaskInfo getTaskInfo(String taskId) {

      // If it's not present in taskInfos map (e.g. the in-memory map was lost on service restart),
      // check the vcenter task table in DB, retrieve the vc task and get the vc task object's info.
      if (taskInfos.get(taskId) == null) {
         updateTaskIfNeeded(taskId);
      }

      return taskInfos.get(taskId);
   }

   /**
    * Update cache for the task info from DB
    */
   private void updateTaskIfNeeded(String taskId) {
      VcenterTaskEntity taskEntity = vcenterTaskDao.get(taskId);
      if (taskEntity != null) {
         // TODO: get tasks in one call
         TaskInfo taskInfo = null;
         // Rebuilt from the type and the stored moref value only.
         ManagedObjectReference taskRef = new ManagedObjectReference(VimTypes.TASK, taskEntity.getTaskMoref());

         try {
            // The live TaskInfo comes from vCenter; any failure is logged and leaves the caches
            // unchanged.
            try (VcVimHandle handle = vcVimHandleFactory.borrow()) {
               final Task task = getTask(taskRef, handle);
               taskInfo = task.getInfo();
            }
         } catch (Exception e) {
            logger.warn(e, "Cannot retrieve vCenter task (ref: {0}).", taskRef);
            return;
         }

         // Only these three maps are filled; no handler set is created and no watch is added, so
         // addCancelHandler still refuses such a task and its cancel requests are not delivered.
         taskInfos.put(taskId, taskInfo);
         tasks.put(taskId, taskInfo.getTask());
         tasksInv.put(taskInfo.getTask(), taskId);
      }
   }

   /**
    * Same DB and vCenter fallback as getTaskInfo, returning null when the task cannot be found.
    */
   protected ManagedObjectReference getTask(String taskId) {

      if (tasks.get(taskId) == null) {
         updateTaskIfNeeded(taskId);
      }

      return tasks.get(taskId);
   }

   /**
    * Reverse lookup from the cache only, with no DB fallback.
    */
   protected String get(ManagedObjectReference taskRef) {

      return tasksInv.get(taskRef);
   }

}
