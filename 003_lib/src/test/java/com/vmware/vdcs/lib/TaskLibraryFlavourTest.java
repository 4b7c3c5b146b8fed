/*
 * Runs the task, event and alarm services with the library task context in place of the vCenter
 * one, alongside the host and activation contexts. A task activity's task lives in the library's
 * TaskManager, keyed by the activation id read as a UUID. Events and alarms leave the
 * VcenterStandIn untouched.
 */
package com.vmware.vdcs.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.vcenter.lib.task.TaskManager;
import com.vmware.vcenter.lib.task.TaskState;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityExecutor;
import com.vmware.vdcs.alarm.AlarmService;
import com.vmware.vdcs.event.EventService;
import com.vmware.vdcs.task.SimpleTaskActivity;
import com.vmware.vdcs.task.TaskService;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsphere.vcde.activation.Activation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.GenericXmlApplicationContext;

import standin.VcenterStandIn;

/** 003's flavour of the services, loaded with 002's hooks on the host context, as the host loads them. */
class TaskLibraryFlavourTest {
   /**
    * A fixed VM reference; nothing creates it in the VcenterStandIn.
    */
   private static final ManagedObjectReference VM = new ManagedObjectReference("VirtualMachine", "vm-1");
   private static GenericXmlApplicationContext context;
   private static TaskManager taskManager;

   /** Records the library task's state in each of its two phases. */
   static class Work extends SimpleTaskActivity<String> {
      static final Work PHASES = Phases.of(Work.class);
      final List<TaskState> seen = new ArrayList<>();
      final boolean fail;
      @Autowired
      TaskManager tasks;

      Work(boolean fail) {
         super(UUID.randomUUID().toString(), UUID.randomUUID().toString(), "com.vmware.vdcs.test.Task", VM);
         this.fail = fail;
      }

      /**
       * Reads the library task through the task id kept in the activity's hook state, which is a
       * UUID string.
       */
      private TaskState state() {
         return tasks.getTask(UUID.fromString((String) getHookState(TaskParameters.TASK_ID.toString()))).getState();
      }

      @Override
      public Phase phaseBegin() {
         seen.add(state());
         return PHASES.phaseEnd();
      }

      public Phase phaseEnd() {
         seen.add(state());
         if (fail) {
            throw new IllegalStateException("broken");
         }
         return finish("done");
      }
   }

   @BeforeAll
   static void start() {
      // The constructor loads and refreshes the context at once, and the library context takes the
      // place of vdcs-vc-task-context.xml.
      context = new GenericXmlApplicationContext("classpath:vdcs-host-context.xml",
            "classpath:vdcs-activation-context.xml", "classpath:vdcs-lib-task-context.xml");
      taskManager = context.getBean(TaskManager.class);
   }

   @AfterAll
   static void stop() {
      context.close();
   }

   private static String run(Work work, String activationId) throws Exception {
      // Every run uses the operation id op-1, and the ids are cleared afterwards, so they are set
      // only around the submit and the wait.
      Activation.set(activationId, "op-1");
      try {
         return context.getBean(SimpleActivityExecutor.class).submit(work).get();
      } finally {
         Activation.set(null, null);
      }
   }

   @Test
   void taskActivityDrivesTheLibraryTask() throws Exception {
      String id = UUID.randomUUID().toString();
      Work work = new Work(false);
      assertEquals("done", run(work, id));
      // The task is queued when phaseBegin runs and running by phaseEnd; on success it reaches
      // progress 100.
      assertEquals(List.of(TaskState.QUEUED, TaskState.RUNNING), work.seen);
      assertEquals(TaskState.SUCCESS, taskManager.getTask(UUID.fromString(id)).getState());
      assertEquals(100, taskManager.getTask(UUID.fromString(id)).getProgress());

      String failing = UUID.randomUUID().toString();
      // A failure in phaseEnd comes back as ExecutionException and puts the library task in error
      // with the thrown message.
      assertThrows(ExecutionException.class, () -> run(new Work(true), failing));
      assertEquals(TaskState.ERROR, taskManager.getTask(UUID.fromString(failing)).getState());
      assertEquals("broken", taskManager.getTask(UUID.fromString(failing)).getError().getMessage());

      // Registering an id that already has a library task returns the moref task/<id> and leaves
      // its state at success, although running is passed.
      ManagedObjectReference ref = context.getBean(TaskService.class).ensureTaskRegistered(id, null,
            "com.vmware.vdcs.test.Task", "admin", VM, null, true, TaskInfo.State.running, false).get();
      assertEquals(new ManagedObjectReference("task", id), ref);
      assertEquals(TaskState.SUCCESS, taskManager.getTask(UUID.fromString(id)).getState());
   }

   @Test
   void eventsAndAlarmsOnlyLogged() throws Exception {
      Future<Void> posted = context.getBean(EventService.class).postEvent("com.vmware.vdcs.test.Event", Map.of(),
            "admin", null, "web", VM, Event.EventSeverity.info, null);
      // Posting completes at once with null.
      assertNull(posted.get());
      context.getBean(AlarmService.class).createAlarm("vdcs.alarm", "com.vmware.vdcs.test.Event", VM, "VirtualMachine");
      VcenterStandIn vc = context.getBean(VcenterStandIn.class);
      // The VcenterStandIn bean receives no events, tasks or alarms here.
      assertEquals(List.of(), vc.getEvents());
      assertEquals(List.of(), vc.getRecentTasks());
      assertEquals(0, vc.createStub(com.vmware.vim.binding.vim.alarm.AlarmManager.class,
            vc.getServiceInstanceContent().getAlarmManager()).getAlarm(VM).length);
   }
}
