package com.vmware.vcloud.activity.toolkit.simple.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.util.concurrent.Futures;
import com.vmware.vcde.common.services.validations.SimpleActivityValidator;
import com.vmware.vcloud.activity.PhaseExceptions;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SimpleActivityExecutorTest {
   private static AnnotationConfigApplicationContext context;
   private static SimpleActivityExecutor executor;

   @BeforeAll
   static void start() {
      context = new AnnotationConfigApplicationContext();
      context.registerBean(SimpleActivityExecutor.class);
      context.registerBean(ListenableFutureFactory.class);
      context.registerBean(RecordingHook.class);
      context.refresh();
      executor = context.getBean(SimpleActivityExecutor.class);
   }

   @AfterAll
   static void stop() {
      context.close();
   }

   /** Records each call as name[:label]@submitter or @worker into the activity's hook state "events". */
   static class RecordingHook extends SimpleActivityHookAdapter {
      @Override
      public <T> void beforeScheduled(SimpleActivity<T> a) {
         a.setHookState("submitter", Thread.currentThread());
         a.setHookState("events", Collections.synchronizedList(new ArrayList<String>()));
         record(a, "beforeScheduled");
      }

      @Override
      public <T> void setupThread(SimpleActivity<T> a) {
         record(a, "setupThread");
      }

      @Override
      public <T> Future<?> beforePhase(SimpleActivity<T> a, Phase p) {
         return record(a, "before:" + p.getLabel());
      }

      @Override
      public <T> Future<?> afterPhase(SimpleActivity<T> a, Phase p) {
         return record(a, "after:" + p.getLabel());
      }

      private static Future<?> record(SimpleActivity<?> a, String event) {
         events(a).add(event + (a.getHookState("submitter") == Thread.currentThread() ? "@submitter" : "@worker"));
         return Futures.immediateFuture(null);
      }
   }

   @SuppressWarnings("unchecked")
   private static List<String> events(SimpleActivity<?> activity) {
      return (List<String>) activity.getHookState("events");
   }

   /** Autowired and initialized; registers a vmomi future and chains a delayed phase. */
   static class Chain extends SimpleActivity<String> {
      static final Chain PHASES = Phases.of(Chain.class);
      @Autowired
      ListenableFutureFactory factory;
      String init;
      Future<String> future;
      boolean doneAtRead;
      long readAfter;

      @PostConstruct
      void init() {
         init = "initialized";
      }

      @Override
      public Phase phaseBegin() {
         BlockingFuture<String> vmomi = new BlockingFuture<>();
         new Thread(() -> sleepThen(200, () -> vmomi.setResult("vc"))).start();
         future = factory.toListenableFuture(vmomi);
         registerFuture("f", future);
         readAfter = System.nanoTime();
         return PHASES.phaseRead(init).delayInMs(200);
      }

      Phase phaseRead(String arg) {
         readAfter = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - readAfter);
         doneAtRead = future.isDone();
         return finish(arg + "+" + getUncheckedFutureResult("f"));
      }
   }

   @Test
   void phasesRunOnAWorkerAfterTheirFuturesAndDelay() throws Exception {
      Chain chain = new Chain();
      assertEquals("initialized+vc", outcome(executor.submit(chain)));
      assertTrue(chain.doneAtRead, "the registered future was awaited");
      assertTrue(chain.readAfter >= 390, "then the delay: " + chain.readAfter);
      assertEquals(List.of("beforeScheduled@submitter", "setupThread@worker", "before:Begin@worker",
            "after:Begin@worker", "before:Read@worker", "after:Read@worker"), events(chain));
   }

   /** Fails a future with the given error and reads it in a phase that routes IllegalStateException. */
   static class Faulty extends SimpleActivity<String> {
      static final Faulty PHASES = Phases.of(Faulty.class);
      RuntimeException error;

      Faulty(RuntimeException error) {
         this.error = error;
      }

      @Override
      public Phase phaseBegin() {
         registerFuture("f", Futures.immediateFailedFuture(error));
         return PHASES.phaseRead();
      }

      @PhaseExceptions(IllegalStateException.class)
      Phase phaseRead() {
         return finish((String) getUncheckedFutureResult("f"));
      }

      public Phase phaseException(Throwable t, Phase failed) {
         return finish(t.getClass().getSimpleName() + ":" + t.getMessage() + "@" + failed.getLabel());
      }
   }

   @Test
   void phaseExceptionsRouteListedErrorsUnwrappedAndOthersFail() throws Exception {
      assertEquals("IllegalStateException:boom@Read",
            outcome(executor.submit(new Faulty(new IllegalStateException("boom")))));
      IllegalArgumentException unlisted = new IllegalArgumentException("bad");
      assertSame(unlisted, outcome(executor.submit(new Faulty(unlisted))));
   }

   /** Ends as its mode (also its handle) says, or waits to be cancelled; phaseFinally may override the outcome. */
   static class Fin extends SimpleActivity<String> {
      static final Fin PHASES = Phases.of(Fin.class);
      final String override;
      final CountDownLatch waiting = new CountDownLatch(1);
      final AtomicInteger finallyRuns = new AtomicInteger();
      volatile boolean interrupted;
      volatile boolean ranAfterWait;

      Fin(String mode, String override) {
         super(mode, "entity");
         this.override = override;
      }

      @Override
      public Phase phaseBegin() {
         switch (getHandle()) {
            case "ok": return finish("ok");
            case "error": return finish(new IllegalStateException("error"));
            case "none": return finish();
            default: return PHASES.phaseWait();
         }
      }

      Phase phaseWait() {
         waiting.countDown();
         sleepThen(10_000, () -> interrupted = Thread.interrupted());
         return PHASES.phaseAfterWait();
      }

      Phase phaseAfterWait() {
         ranAfterWait = true;
         return finish("after");
      }

      public Phase phaseFinally() {
         finallyRuns.incrementAndGet();
         return override == null ? finish() : finish(override);
      }
   }

   @Test
   void phaseFinallyRunsOnceAndKeepsOrOverridesTheOutcome() throws Exception {
      Fin ok = new Fin("ok", null);
      assertEquals("ok", outcome(executor.submit(ok)));
      assertEquals(1, ok.finallyRuns.get());
      assertTrue(events(ok).contains("before:Finally@worker"));
      assertNull(outcome(executor.submit(new Fin("none", null))));
      assertInstanceOf(IllegalStateException.class, outcome(executor.submit(new Fin("error", null))));
      assertEquals("fixed", outcome(executor.submit(new Fin("error", "fixed"))));
   }

   @Test
   void cancelActivityStopsTheMainFlowAndStillRunsFinally() throws Exception {
      Fin fin = new Fin("wait", null);
      Future<String> future = executor.submit(fin);
      assertTrue(fin.waiting.await(5, TimeUnit.SECONDS));
      assertFalse(executor.cancelActivity("other", Fin.class, true));
      assertTrue(executor.cancelActivity("wait", Fin.class, true));
      assertInstanceOf(CancellationException.class, outcome(future));
      assertTrue(fin.isCanceled());
      assertTrue(fin.interrupted);
      assertFalse(fin.ranAfterWait);
      assertEquals(1, fin.finallyRuns.get());
   }

   /** Valid when told so; counts how many of its kind run at once. */
   static class Throttled extends SimpleActivity<Void> implements SimpleActivityValidator {
      static final AtomicInteger RUNNING = new AtomicInteger();
      static final AtomicInteger MAX = new AtomicInteger();
      final boolean valid;
      volatile boolean ran;

      Throttled(boolean valid) {
         this.valid = valid;
         setThrottleInfo(new SimpleActivity.ThrottleInfo("group", 1));
      }

      @Override
      public void validate() {
         if (!valid) {
            throw new IllegalArgumentException("invalid");
         }
      }

      @Override
      public Phase phaseBegin() {
         ran = true;
         MAX.accumulateAndGet(RUNNING.incrementAndGet(), Math::max);
         sleepThen(50, RUNNING::decrementAndGet);
         return finish();
      }
   }

   @Test
   void validateRefusesBeforeAnythingRunsAndAThrottleOfOneRunsOneAtATime() throws Exception {
      Throttled invalid = new Throttled(false);
      Future<Void> refused = executor.submit(invalid);
      assertTrue(refused.isDone());
      assertInstanceOf(IllegalArgumentException.class, outcome(refused));
      assertFalse(invalid.ran);
      assertNull(events(invalid), "no hook saw it");

      List<Future<Void>> futures = new ArrayList<>();
      for (int i = 0; i < 4; i++) {
         futures.add(executor.submit(new Throttled(true)));
      }
      for (Future<Void> future : futures) {
         assertNull(outcome(future));
      }
      assertEquals(1, Throttled.MAX.get());
   }

   /** The activity's result, or the error it failed with. */
   private static Object outcome(Future<?> future) throws Exception {
      try {
         return future.get(5, TimeUnit.SECONDS);
      } catch (ExecutionException e) {
         return e.getCause();
      }
   }

   private static void sleepThen(long millis, Runnable then) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
      then.run();
   }
}
