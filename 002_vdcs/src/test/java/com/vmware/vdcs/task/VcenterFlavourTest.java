/*
 * Runs the task, event, alarm, activation and startup services against one shared context built
 * from the host, activation and vCenter task context files, with a VcenterStandIn bean taking the
 * vCenter calls. Tests submit activities through submitUnder, which sets the activation ids on the
 * calling thread only while it submits. They then poll the VcenterStandIn's recent tasks with
 * await until the expected state shows. Two tests build extra contexts through
 * start(VcenterStandIn) to check extension registration and the handling of tasks left over from
 * an earlier run.
 */
package com.vmware.vdcs.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityExecutor;
import com.vmware.vdcs.activation.ActivationManager;
import com.vmware.vdcs.alarm.AlarmService;
import com.vmware.vdcs.event.EventService;
import com.vmware.vdcs.task.dao.VcenterTaskDao;
import com.vmware.vdcs.task.impl.GetVcTaskActivity;
import com.vmware.vdcs.task.model.VcenterTaskEntity;
import com.vmware.vim.binding.impl.vim.alarm.AlarmSpecImpl;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.alarm.Alarm;
import com.vmware.vim.binding.vim.alarm.AlarmInfo;
import com.vmware.vim.binding.vim.alarm.AlarmManager;
import com.vmware.vim.binding.vim.alarm.EventAlarmExpression;
import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vim.event.EventEx;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vsphere.vcde.activation.Activation;

import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import lombok.SneakyThrows;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.GenericXmlApplicationContext;

import standin.VcenterStandIn;

/** The task, event, alarm, activation and startup services of 002_vdcs, vCenter flavour, on the vCenter stand-in. */
class VcenterFlavourTest {
   /**
    * The task type used by the activities and by direct TaskService calls; tests expect real
    * vCenter tasks for it, unlike the .Undeclared type.
    */
   private static final String TYPE = "com.vmware.vdcs.test.Task";
   /**
    * Built once in start and closed in stop, so its state, the VcenterStandIn and the task table
    * carry over from one test to the next.
    */
   private static GenericXmlApplicationContext context;
   private static VcenterStandIn vc;
   private static TaskService taskService;
   private static SimpleActivityExecutor executor;
   /**
    * The target VM for Work, Weighted and the queued tasks; the constructors read it, so those
    * activities can only be built after start has run.
    */
   private static ManagedObjectReference vm;

   /** A task activity: progress 50 in its first phase, then waits for the test, then succeeds or fails. */
   static class Work extends SimpleTaskActivity<String> {
      static final Work PHASES = Phases.of(Work.class);
      /**
       * Holds phaseWait until the test counts it down, which lets a test watch the running task
       * before the activity ends.
       */
      final CountDownLatch release = new CountDownLatch(1);
      /**
       * When true, phaseWait throws after release and the activity fails with the message broken.
       */
      final boolean fail;

      Work(boolean fail) {
         super(UUID.randomUUID().toString(), UUID.randomUUID().toString(), TYPE, vm);
         this.fail = fail;
      }

      @Override
      public Phase phaseBegin() {
         // Set before phaseWait blocks, so tests can wait for the vCenter task to show 50 while it
         // is still running.
         setProgress(50);
         return PHASES.phaseWait();
      }

      @SneakyThrows
      public Phase phaseWait() {
         release.await();
         if (fail) {
            throw new IllegalStateException("broken");
         }
         return finish("done");
      }
   }

   /** Tracks two children of weights 1 and 3, each reporting half its progress, then all of it; then a vCenter task of weight 20 at half way. */
   static class Weighted extends SimpleTaskActivity<Integer> {
      static final Weighted PHASES = Phases.of(Weighted.class);
      @Autowired
      SimpleActivityExecutor children;

      Weighted() {
         super(UUID.randomUUID().toString(), UUID.randomUUID().toString(), TYPE, vm);
      }

      @Override
      public Phase phaseBegin() {
         Child first = new Child(100);
         Child second = new Child(50);
         // Child weights are 1 and 3. Once the children reach 100 and 50, the weighted progress is
         // (1·100 + 3·50) / 4 = 62.5, which weightedProgress expects as 62.
         trackWeightedProgress(List.of(new ActivityCost(first, 1), new ActivityCost(second, 3)));
         registerFuture("first", children.submit(first));
         registerFuture("second", children.submit(second));
         return PHASES.phaseListen();
      }

      public Phase phaseListen() {
         int weighted = getProgress();
         new ActivityTaskProgressListener(20).progressUpdated(null, 50);
         // Packs both readings into one number, with the weighted progress in the thousands and
         // the final progress below. The expected 62072 means 62 before the listener reports 50
         // for the vCenter task of weight 20, and 72 after it.
         return finish(weighted * 1000 + getProgress());
      }
   }

   /**
    * A plain activity with no vCenter task. It reports half its progress, then all of it, and
    * returns the activation and operation ids seen on the thread that runs it.
    */
   static class Child extends SimpleActivity<String> {
      final int progress;

      Child(int progress) {
         super(UUID.randomUUID().toString(), UUID.randomUUID().toString());
         this.progress = progress;
      }

      @Override
      public Phase phaseBegin() {
         setProgress(progress / 2);
         setProgress(progress);
         return finish(Activation.getActivationId() + "/" + Activation.getOperationId());
      }
   }

   @BeforeAll
   static void start() {
      // The VM web is placed in cluster c1, which has host h1 and no datastores, and gets no host
      // or datastore of its own.
      context = start(null);
      vc = context.getBean(VcenterStandIn.class);
      taskService = context.getBean(TaskService.class);
      executor = context.getBean(SimpleActivityExecutor.class);
      vm = vc.addVm("web", vc.addCluster("c1", List.of(vc.addHost("h1")), List.of()), null, null);
   }

   /** The host's context and 002's, on the given vCenter stand-in (a new one when null). */
   static GenericXmlApplicationContext start(VcenterStandIn vcenter) {
      GenericXmlApplicationContext ctx = new GenericXmlApplicationContext();
      ctx.load("classpath:vdcs-host-context.xml", "classpath:vdcs-activation-context.xml",
            "classpath:vdcs-vc-task-context.xml");
      // A given VcenterStandIn is registered as the bean vcenter before refresh, so a second
      // context can reuse the one an earlier context used, as the restart test needs.
      if (vcenter != null) {
         ctx.registerBean("vcenter", VcenterStandIn.class, () -> vcenter);
      }
      ctx.refresh();
      return ctx;
   }

   @AfterAll
   static void stop() {
      context.close();
   }

   static void await(BooleanSupplier condition) throws InterruptedException {
      // Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a condition
      // that never holds fails the test.
      for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
         Thread.sleep(50);
      }
      assertTrue(condition.getAsBoolean());
   }

   static TaskInfo task(String activationId) {
      // Returns the first recent task whose activation id matches, or null. Calling equals on the
      // argument copes with tasks that have no activation id.
      return vc.getRecentTasks().stream().filter(t -> activationId.equals(t.getActivationId())).findFirst().orElse(null);
   }

   static <T> Future<T> submitUnder(String activationId, SimpleActivity<T> activity) {
      // The operation id is op- followed by the activation id. The ids are set only around submit
      // and cleared in finally, so they do not stay on the test thread.
      Activation.set(activationId, "op-" + activationId);
      try {
         return executor.submit(activity);
      } finally {
         Activation.set(null, null);
      }
   }

   static Throwable failure(Future<?> future) {
      // Asserts that the future failed and returns the exception the activity threw.
      return assertThrows(ExecutionException.class, future::get).getCause();
   }

   @Test
   void activationIdsFollowAnActivityToItsWorker() throws Exception {
      String ids = submitUnder("act-15", new Child(0)).get();
      // The worker sees the activation id unchanged and the operation id with a dash and two hex
      // digits added.
      assertTrue(ids.matches("act-15/op-act-15-[0-9a-f]{2}"), ids);
   }

   @Test
   void taskOfATaskActivity() throws Exception {
      String id = UUID.randomUUID().toString();
      Work work = new Work(false);
      Future<String> result = submitUnder(id, work);
      // Running at progress 50 means phaseBegin has run and phaseWait is blocked on the latch.
      await(() -> task(id) != null && task(id).getState() == TaskInfo.State.running
            && Integer.valueOf(50).equals(task(id).getProgress()));
      VcenterTaskDao dao = context.getBean(VcenterTaskDao.class);
      // While the task runs, the DAO row for the activation id holds the moref of its vCenter
      // task.
      assertEquals(task(id).getTask().getValue(), dao.get(id).getTaskMoref());
      work.release.countDown();
      assertEquals("done", result.get());
      // On success the row is removed and the vCenter task shows success with the activity's
      // result.
      await(() -> task(id).getState() == TaskInfo.State.success && dao.get(id) == null);
      assertEquals("done", task(id).getResult());

      String failing = UUID.randomUUID().toString();
      Work broken = new Work(true);
      Future<String> failed = submitUnder(failing, broken);
      broken.release.countDown();
      assertEquals("broken", failure(failed).getMessage());
      // A failing activity sets its vCenter task to error, carrying the thrown exception's
      // message.
      await(() -> task(failing).getState() == TaskInfo.State.error);
      assertEquals("broken", task(failing).getError().getMessage());
   }

   @Test
   void activityResubmittedAfterFailingBeforeItsTaskGetsATask() throws Exception {
      String id = UUID.randomUUID().toString();
      // The same failing Work but with an undeclared task type. It fails before any vCenter task
      // exists, and a later submit under the same activation id must still get one.
      Work undeclared = new Work(true) {
         @Override
         public String getTaskType() {
            return "com.vmware.vdcs.test.Undeclared";
         }
      };
      undeclared.release.countDown();
      assertEquals("broken", failure(submitUnder(id, undeclared)).getMessage());
      assertNull(task(id));
      Work resubmitted = new Work(false);
      resubmitted.release.countDown();
      assertEquals("done", submitUnder(id, resubmitted).get());
      await(() -> task(id) != null && task(id).getState() == TaskInfo.State.success);
   }

   @Test
   void activationCancelStopsTheTaskActivity() throws Exception {
      String id = UUID.randomUUID().toString();
      Future<String> result = submitUnder(id, new Work(false));
      await(() -> task(id) != null && task(id).getState() == TaskInfo.State.running);
      CountDownLatch answered = new CountDownLatch(1);
      // Cancels by activation id through ActivationManager; the callback counts the latch down
      // when the cancel is answered.
      context.getBean(ActivationManager.class).cancel(id, (AsyncContext<Void>) ignored -> answered.countDown());
      assertInstanceOf(CancellationException.class, failure(result));
      // Asserts that the cancel was answered by the time the activity's future had failed.
      assertEquals(0, answered.getCount());
      await(() -> task(id).isCancelled());
   }

   @Test
   void cancelFromVcenterCancelsTheActivity() throws Exception {
      String id = UUID.randomUUID().toString();
      Future<String> result = submitUnder(id, new Work(false));
      await(() -> task(id) != null && task(id).getState() == TaskInfo.State.running);
      // The cancel is issued on the vCenter side through the task's stub, with a BlockingFuture
      // taking the reply.
      vc.createStub(Task.class, task(id).getTask()).cancel(new BlockingFuture<>());
      assertInstanceOf(CancellationException.class, failure(result));
   }

   @Test
   void taskServiceCalls() throws Exception {
      String id = UUID.randomUUID().toString();
      ManagedObjectReference ref = taskService.queueTask(id, TYPE, "admin", vm, "web", true, false).get();
      taskService.startTask(id).get();
      taskService.setProgress(id, 40).get();
      // The lower value is not applied, and the task still reports 40.
      taskService.setProgress(id, 30).get();
      assertEquals(40, vc.createStub(Task.class, ref).getInfo().getProgress());
      // For unknown ids, startTask and setProgress complete with null, while completeTask fails
      // with IllegalStateException.
      assertNull(taskService.startTask("unknown").get());
      assertNull(taskService.setProgress("unknown", 10).get());
      assertInstanceOf(IllegalStateException.class, failure(taskService.completeTask("unknown", null)));
      taskService.completeTask(id, "ok").get();
      TaskInfo info = vc.createStub(Task.class, ref).getInfo();
      assertEquals(TaskInfo.State.success, info.getState());
      assertEquals("ok", info.getResult());
   }

   @Test
   void unregisteredTaskTypes() throws Exception {
      // The extension com.vmware.vdcs.test is registered with an empty list. TYPE still gets a
      // task with its own description id, while the undeclared type gets a moref whose value is
      // extension-not-registered.
      vc.registerExtension("com.vmware.vdcs.test", List.of());
      ManagedObjectReference ref = taskService.queueTask(UUID.randomUUID().toString(), TYPE, "admin", vm, null, true,
            false).get();
      assertEquals(TYPE, vc.createStub(Task.class, ref).getInfo().getDescriptionId());
      ManagedObjectReference placeholder = taskService.queueTask(UUID.randomUUID().toString(),
            "com.vmware.vdcs.test.Undeclared", "admin", vm, null, true, false).get();
      assertEquals("extension-not-registered", placeholder.getValue());
   }

   @Test
   void vcenterTaskByActivationId() throws Exception {
      String id = UUID.randomUUID().toString();
      taskService.queueTask(id, TYPE, "admin", vm, null, true, false).get();
      // GetVcTaskActivity finds the vCenter task by activation id and completes with null when
      // there is none.
      assertEquals(id, executor.submit(new GetVcTaskActivity(id)).get().getActivationId());
      assertNull(executor.submit(new GetVcTaskActivity("none")).get());
   }

   @Test
   void taskTable() {
      VcenterTaskDao dao = context.getBean(VcenterTaskDao.class);
      Calendar now = Calendar.getInstance();
      Calendar later = (Calendar) now.clone();
      later.add(Calendar.HOUR, 1);
      // Three rows are added: old and new are auto-terminate and kept is not, and new is created
      // an hour later.
      VcenterTaskEntity old = row("old", true, now);
      dao.insert(old);
      dao.insert(row("kept", false, now));
      dao.insert(row("new", true, later));
      old.setState("success");
      dao.update(old);
      assertEquals("success", dao.get("old").getState());
      // The cutoff is one second after now. kept is left out as not auto-terminate and new as
      // created after the cutoff, which leaves old.
      List<VcenterTaskEntity> found = dao.findAutoTerminateTasksByCreationTime(new java.util.Date(now.getTimeInMillis() + 1000));
      // Only these three ids are compared, since rows from other tests share the table.
      assertEquals(List.of("old"), found.stream().map(VcenterTaskEntity::getTaskId).filter(List.of("old", "kept", "new")::contains).toList());
      for (String id : List.of("old", "kept", "new")) {
         dao.delete(id);
         assertNull(dao.get(id));
      }
   }

   /**
    * Builds a running row with moref task-<id>; the creation time and auto-terminate flag are what
    * taskTable's query results turn on.
    */
   static VcenterTaskEntity row(String id, boolean autoTerminate, Calendar created) {
      VcenterTaskEntity row = new VcenterTaskEntity();
      row.setTaskId(id);
      row.setTaskMoref("task-" + id);
      row.setState("running");
      row.setCreationTime(created);
      row.setAutoTerminateAtStartup(autoTerminate);
      return row;
   }

   @Test
   void weightedProgress() throws Exception {
      String id = UUID.randomUUID().toString();
      assertEquals(62072, submitUnder(id, new Weighted()).get());
      await(() -> task(id).getState() == TaskInfo.State.success);
   }

   @Test
   void eventReachesVcenterWithTheTasksInfo() throws Exception {
      String id = UUID.randomUUID().toString();
      taskService.queueTask(id, TYPE, "admin", vm, null, true, false).get();
      EventService.EventContext eventContext = new EventService.EventContext();
      eventContext.setVmRef(vm);
      // Posted with the queued task's activation id as the last argument, so the posted event
      // carries that task.
      context.getBean(EventService.class).postEvent("com.vmware.vdcs.test.Event", Map.of("size", 10), "admin",
            eventContext, "web", vm, Event.EventSeverity.warning, id).get();

      VcenterStandIn.PostedEvent posted = vc.getEvents().get(vc.getEvents().size() - 1);
      EventEx event = (EventEx) posted.getEvent();
      assertEquals("com.vmware.vdcs.test.Event", event.getEventTypeId());
      assertEquals("size", event.getArguments()[0].getKey());
      assertEquals(vm, event.getVm().getVm());
      assertEquals("warning", event.getSeverity());
      assertEquals("VirtualMachine", event.getObjectType().getName());
      assertEquals(id, posted.getTask().getActivationId());
   }

   @Test
   void alarmCreatedThenReconfiguredWhenItDiffers() {
      AlarmService alarms = context.getBean(AlarmService.class);
      AlarmManager manager = vc.createStub(AlarmManager.class, vc.getServiceInstanceContent().getAlarmManager());
      alarms.createAlarm("vdcs.alarm", "com.vmware.vdcs.test.Event", vm, "VirtualMachine");
      // The single alarm on the VM, edited as an administrator would.
      Alarm alarm = vc.createStub(Alarm.class, manager.getAlarm(vm)[0]);
      AlarmSpecImpl edited = alarm.getInfo();
      edited.setDescription("edited by an administrator");
      alarm.reconfigure(edited);

      // With the same event type again, the alarm is left as edited.
      alarms.createAlarm("vdcs.alarm", "com.vmware.vdcs.test.Event", vm, "VirtualMachine");
      assertEquals("edited by an administrator", alarm.getInfo().getDescription());
      // With a different event type, the same alarm is reconfigured and its description is
      // restored to vdcs.alarm; no second alarm is added.
      alarms.createAlarm("vdcs.alarm", "com.vmware.vdcs.test.Other", vm, "VirtualMachine");
      AlarmInfo info = alarm.getInfo();
      assertEquals(1, manager.getAlarm(vm).length);
      assertEquals("vdcs.alarm", info.getDescription());
      assertEquals("com.vmware.vdcs.test.Other", ((EventAlarmExpression) info.getExpression()).getEventTypeId());
   }

   @Test
   void extensionsRegisteredOnRefresh() throws Exception {
      java.nio.file.Path file = Files.createTempFile("ops-extension", ".xml");
      // A second extension, in a temporary file, declares one more task type. It is listed after
      // test-extension.xml in vdcs.extension.paths, separated by a comma.
      Files.writeString(file, "<extension key=\"com.vmware.vdcs.ops\"><taskType id=\"com.vmware.vdcs.ops.Task\"/></extension>");
      System.setProperty("vdcs.extension.paths", "classpath:test-extension.xml," + file.toAbsolutePath());
      VcenterStandIn fresh = new VcenterStandIn();
      GenericXmlApplicationContext ctx = start(fresh);
      try {
         ManagedObjectReference target = fresh.addHost("h1");
         com.vmware.vim.binding.vim.TaskManager taskManager = fresh.createStub(
               com.vmware.vim.binding.vim.TaskManager.class, fresh.getServiceInstanceContent().getTaskManager());
         for (String type : List.of(TYPE, "com.vmware.vdcs.ops.Task")) {
            // createTask is retried until it no longer fails, so the test accepts registration
            // that completes some time after refresh.
            await(() -> {
               BlockingFuture<TaskInfo> created = new BlockingFuture<>();
               taskManager.createTask(target, type, "admin", false, null, "startup", created);
               return !isFailed(created);
            });
         }
      } finally {
         ctx.close();
         // Cleared so that later contexts read no extra extension paths.
         System.clearProperty("vdcs.extension.paths");
      }
   }

   static boolean isFailed(Future<?> future) {
      // Any exception from get, including an interrupt, counts as failed.
      try {
         future.get();
         return false;
      } catch (Exception e) {
         return true;
      }
   }

   @Test
   void restartFailsTheAutoTerminateTasksOfTheLastRun() throws Exception {
      // A file database in a new temporary directory, so the task row outlives the first context
      // and is read by the second.
      System.setProperty("vdcs.db.url", "jdbc:h2:file:" + Files.createTempDirectory("vdcs") + "/vdcs");
      try {
         GenericXmlApplicationContext first = start(null);
         VcenterStandIn vcenter = first.getBean(VcenterStandIn.class);
         String id = UUID.randomUUID().toString();
         ManagedObjectReference target = vcenter.addHost("h1");
         TaskService service = first.getBean(TaskService.class);
         // Queued with both flags true, then started, so the task is running when the first
         // context closes.
         ManagedObjectReference ref = service.queueTask(id, TYPE, "admin", target, null, true, true).get();
         service.startTask(id).get();
         first.close();
         Thread.sleep(20);

         // The second context reuses the same VcenterStandIn. On startup it fails the leftover
         // task with the resource bundle's restart message and removes its row.
         GenericXmlApplicationContext second = start(vcenter);
         try {
            Task task = vcenter.createStub(Task.class, ref);
            await(() -> task.getInfo().getState() == TaskInfo.State.error);
            assertEquals(java.util.ResourceBundle.getBundle("vsphere-task-lib").getString("task_failed_due_to_restart"),
                  task.getInfo().getError().getMessage());
            VcenterTaskDao dao = second.getBean(VcenterTaskDao.class);
            await(() -> dao.get(id) == null);
         } finally {
            second.close();
         }
      } finally {
         // Cleared so that contexts built after this test no longer see this URL.
         System.clearProperty("vdcs.db.url");
      }
   }
}
