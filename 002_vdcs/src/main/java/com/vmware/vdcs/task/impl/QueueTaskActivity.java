package com.vmware.vdcs.task.impl;

import com.vmware.vcloud.activity.PhaseExceptions;
import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.TaskManager;
import com.vmware.vim.binding.vim.external.AntiAffinityGroup;
import com.vmware.vim.binding.vim.external.ContentLibrary;
import com.vmware.vim.binding.vim.external.ContentLibraryItem;
import com.vmware.vim.binding.vim.external.TagPolicy;
import com.vmware.vim.binding.vim.external.TagPolicyOption;
import com.vmware.vim.binding.vim.external.VirtualDatacenter;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandleFactory;
import com.vmware.vsphere.vcde.vspheremgmt.util.IdUtils;
import com.vmware.vsphere.vcde.vspheremgmt.vim.VcExtensionManager;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The activity to add a task to task queue.
 */
@TransientActivity
public class QueueTaskActivity extends SimpleActivity<ManagedObjectReference> {

   private static final QueueTaskActivity PHASES = Phases.of(QueueTaskActivity.class);

   @Autowired
   private VcVimHandleFactory vcVimHandleFactory;

   @Autowired
   private VcTaskService taskService;

   @Autowired
   private VcExtensionManager extensionManager;

   private String taskId;
   private String taskType;
   private String initiatedBy;
   private ManagedObjectReference target;
   private String targetName;
   private boolean cancelable;
   private boolean autoTerminateAtStartup;

   // To retry VC task creation when the VC task type is not registered.
   private Collection<String> extensionPaths;
   /**
    * Counts extension-registration retries across re-entries of phaseBegin. It is never reset, so
    * the bound in phaseException applies to the whole activity.
    */
   private int currentRetry;


   public QueueTaskActivity() {
   }

   public QueueTaskActivity(String taskId,
                            String taskType,
                            String initiatedBy,
                            ManagedObjectReference target,
                            String targetName,
                            boolean cancelable,
                            boolean autoTerminateAtStartup,
                            Collection<String> extensionPaths) {

      // Each instance gets fresh random ids, so repeated queue requests for the same task id are
      // separate activities.
      super(UUID.randomUUID().toString(), UUID.randomUUID().toString());

      // Only taskId is checked; the other arguments are stored as given.
      if(taskId == null) {
         throw new RejectedExecutionException("Task id cannot be null.");
      } else {
         this.taskId = taskId;
      }

      this.taskType = taskType;
      this.initiatedBy = initiatedBy;
      this.target = target;
      this.targetName = targetName;
      this.cancelable = cancelable;
      this.autoTerminateAtStartup = autoTerminateAtStartup;
      this.extensionPaths = extensionPaths;
      this.currentRetry = 0;
   }

   public Phase phaseBegin() {
      // Create the task in VC
      VcVimHandle handle = vcVimHandleFactory.borrow(target.getServerGuid());
      TaskManager taskManager = handle.createStub(handle.getSvc()
            .getServiceInstanceContent().getTaskManager());

      BlockingFuture<TaskInfo> task = new BlockingFuture<>();

      // some VC managed objects (e.g. AntiAffinityGroup) have an Id encoded in their CIS id which
      // is not just an integer but a big random integer calculated from a UUID.
      // Therefore the moref ids do look ugly.
      // we provide in this case a user friendly string which is not using the encoded id
      ManagedObjectReference targetChopped = chopMorefIfNecessary(target);

      // A non-null name selects the call that also passes the entity name. Otherwise only the
      // moref is sent.
      if (targetName != null) {
         getLogger().debug("task target name {0}", targetName);
         taskManager.createTaskWithEntityName(targetChopped, targetName, taskType, initiatedBy, cancelable, null, taskId, task);
      } else {
         taskManager.createTask(targetChopped, taskType, initiatedBy, cancelable, null, taskId, task);
      }

      // The key "task" must match the one read in phaseCollectTask.
      registerFuture("task", task);
      return PHASES.phaseCollectTask();
   }

   // convert a CIS UUID string representation into an integral id used as user
   // friendly user id in the moref
   private String toMorefInteger(String cisId) {
      // Keeps only the low 32 bits of the UUID's least significant half, then takes their
      // magnitude modulo 10000. For example, low bits of 123456 give "3456". Only four decimal
      // digits remain, so distinct objects can yield the same id.
      int i = (int) UUID.fromString(cisId).getLeastSignificantBits();
      i = Math.abs(i);
      return Integer.toString( i % 10000 );
   }

   /**
    * Returns a copy with a short display id for the listed CIS-backed types. Any other type keeps
    * its original value, and type and server GUID are always kept.
    */
   private ManagedObjectReference chopMorefIfNecessary(ManagedObjectReference moRef) {
      String id = moRef.getValue();
      if (IdUtils.checkMoRefType(moRef, VirtualDatacenter.class)) {
         id = "vdc-" + toMorefInteger( IdUtils.toCisId(moRef));
      } else if (IdUtils.checkMoRefType(moRef, ContentLibrary.class)) {
         id = "clib-" + toMorefInteger( IdUtils.toCisId(moRef));
      } else if (IdUtils.checkMoRefType(moRef, ContentLibraryItem.class)) {
         id = "clibitem-" + toMorefInteger( IdUtils.toCisId(moRef));
      } else if (IdUtils.checkMoRefType(moRef,  AntiAffinityGroup.class)) {
         id = "antiaffinitygroup-" + toMorefInteger(IdUtils.toCisId(moRef));
      } else if (IdUtils.checkMoRefType(moRef, TagPolicy.class)) {
         id = "tagpolicy-" + toMorefInteger(IdUtils.toCisId(moRef));
      } else if (IdUtils.checkMoRefType(moRef, TagPolicyOption.class)) {
         id = "tagpolicyoption-" + toMorefInteger(IdUtils.toCisId(moRef));
      }
      return new ManagedObjectReference(moRef.getType(), id, moRef.getServerGuid());
   }

   /**
    * Phase waits for the VC task triggered by the request and on failures due to
    * either {@link InvalidArgument} or {@link InvalidRequest},
    * throws back fault which is ignored and later handled in {@link #phaseException}
    */
   @PhaseExceptions({InvalidArgument.class, InvalidRequest.class})
   public Phase phaseCollectTask() {
      TaskInfo taskInfo = getUncheckedFutureResult("task");
      // Registered with the task service before finishing, so the returned moref refers to a task
      // the service already tracks.
      taskService.registerTask(taskId, taskInfo, autoTerminateAtStartup);
      return finish(taskInfo.getTask());
   }

   public Phase phaseException(Throwable throwable, Phase phase) {
      /*
       * If the VC VM task type is not registered, throw InvalidArgument (wrapped by ExecutionException),
       * otherwise, throw InvalidRequest(wrapped by ExecutionException)
       */
      if (throwable instanceof InvalidArgument) {
         // Only a rejected task type is worth retrying. Any other invalid argument ends the
         // activity with that error.
         if (!"taskType".equals(((InvalidArgument) throwable).getInvalidProperty())) {
            return finish(throwable);
         }
         // Each retry registers every extension path and then runs phaseBegin again.
         if (currentRetry < taskService.getExtensionRegistrationRetries()) {
            getLogger().info("Failed to create VC task {0}. Register extensions and retrying...", taskType);
            currentRetry++;
            return PHASES.phaseRegisterExtensions();
         } else {
            /*
             * Register extension fail. Although we don't expect the task to be success,
             * we still return a MoRef to satisfy the API asynchronous contract.
             */
            getLogger().error("Failed to register extension. Retried {0} times", taskService.getExtensionRegistrationRetries());
         }
      } else {
         assert (throwable instanceof InvalidRequest);
         // Only a rejected target type is mapped to the placeholder moref. Other invalid requests
         // end the activity with the error.
         if (!throwable.getMessage().contains("Error processing attribute \"type\"")) {
            return finish(throwable);
         }
         getLogger().info("Failed to create VC task {0}. Invalid target type {1}", taskType, target);
      }

      // Return bogus moref
      return finish(new ManagedObjectReference(VmodlTypeMap.Factory.getTypeMap().getVmodlType(Task.class).getWsdlName(), "extension-not-registered"));
   }

   public Phase phaseRegisterExtensions() {
       for (String extensionPath : extensionPaths) {
          Future<Void> registerExtensionFuture = extensionManager.registerExtension(extensionPath);
          registerFuture(extensionPath, registerExtensionFuture);
      }
       return PHASES.phaseCollectionExtensionResults();
   }

   public Phase phaseCollectionExtensionResults() {
       for (String extensionPath : extensionPaths) {
           // Waits for every registration started in the previous phase before phaseBegin retries
           // task creation.
           getUncheckedFutureResult(extensionPath);
       }
       return PHASES.phaseBegin();
   }
}
