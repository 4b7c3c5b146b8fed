// Replaces the activity toolkit's SimpleActivityExecutor: runs submitted activities phase by phase, with the hooks.
package com.vmware.vcloud.activity.toolkit.simple.executor;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vmware.vcde.common.services.validations.SimpleActivityValidator;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Each activity runs on a worker of an unbounded pool, which it keeps from setupThread to afterActivity: waiting
 * (for futures, hooks, throttles and delays) blocks only that worker, and the hooks' thread set-up stays valid.
 */
public class SimpleActivityExecutor implements ApplicationContextAware {
   private static final Logger logger = LoggerHelper.getLogger(SimpleActivityExecutor.class);

   private final ExecutorService workers = Executors.newCachedThreadPool(
         new ThreadFactoryBuilder().setNameFormat("simple-activity-%d").setDaemon(true).build());
   private final Set<EngineAccess.Run> running = ConcurrentHashMap.newKeySet();
   private final Map<String, Semaphore> throttles = new ConcurrentHashMap<>();
   private volatile ApplicationContext context;
   private volatile List<SimpleActivityHook> hooks;

   @Override
   public void setApplicationContext(ApplicationContext context) {
      this.context = context;
   }

   /**
    * Autowires and initializes the activity, validates it and calls the hooks' beforeScheduled, all on this
    * thread (a throw fails the returned future and nothing runs); then runs it on a worker.
    */
   public <T> ListenableFuture<T> submit(SimpleActivity<T> activity) {
      SettableFuture<T> future = SettableFuture.create();
      try {
         if (context != null) {
            AutowireCapableBeanFactory factory = context.getAutowireCapableBeanFactory();
            factory.autowireBean(activity);
            factory.initializeBean(activity, activity.getClass().getName());
         }
         if (activity instanceof SimpleActivityValidator) {
            ((SimpleActivityValidator) activity).validate();
         }
         for (SimpleActivityHook hook : hooks()) {
            hook.beforeScheduled(activity);
         }
         EngineAccess.Run run = new EngineAccess.Run(this, activity, future);
         running.add(run);
         workers.execute(run);
      } catch (RuntimeException | Error e) {
         logger.debug("Activity {0} (handle={1}) not scheduled: {2}", activity.getClass().getSimpleName(),
               activity.getHandle(), e.toString());
         future.setException(e);
      }
      return future;
   }

   /**
    * Cancels the running activities of that handle and class: they report isCanceled(), end with a
    * CancellationException, run no further main phase, and still run phaseFinally.
    *
    * @return whether such an activity was running
    */
   public boolean cancelActivity(String handle, Class<? extends SimpleActivity<?>> activityClass,
                                 boolean mayInterrupt) {
      boolean found = false;
      for (EngineAccess.Run run : running) {
         if (run.matches(handle, activityClass)) {
            run.cancel(mayInterrupt);
            found = true;
         }
      }
      return found;
   }

   // Every SimpleActivityHook bean of the context, in declaration order. Looked up at first use, since hooks
   // autowire services that autowire this executor.
   private List<SimpleActivityHook> hooks() {
      List<SimpleActivityHook> result = hooks;
      if (result == null) {
         result = context == null ? Collections.emptyList()
               : context.getBeanProvider(SimpleActivityHook.class).orderedStream().collect(Collectors.toList());
         hooks = result;
      }
      return result;
   }

   // A hook's future counts as done once the listeners added to it before this call have run: Guava runs a
   // future's listeners in the order they were added, so the engine waits on a listener of its own.
   private static void await(Future<?> future) throws InterruptedException {
      if (future == null) {
         return;
      }
      if (future instanceof ListenableFuture) {
         CountDownLatch listenersRun = new CountDownLatch(1);
         ((ListenableFuture<?>) future).addListener(listenersRun::countDown, MoreExecutors.directExecutor());
         listenersRun.await();
      }
      try {
         future.get();
      } catch (ExecutionException | CancellationException e) {
         logger.debug("A hook's future failed: {0}", e.toString());
      }
   }

   // SimpleActivity keeps its engine side protected; this never-instantiated subclass is where the executor
   // reaches it.
   private abstract static class EngineAccess extends SimpleActivity<Object> {
      private static final class Run implements Runnable {
         private final SimpleActivityExecutor executor;
         private final SimpleActivity<?> activity;
         private final Engine engine;
         private final SettableFuture<Object> future;
         private final CountDownLatch canceled = new CountDownLatch(1);
         private Thread worker;
         private Semaphore permit;

         @SuppressWarnings("unchecked")
         Run(SimpleActivityExecutor executor, SimpleActivity<?> activity, SettableFuture<?> future) {
            this.executor = executor;
            this.activity = activity;
            this.engine = engineOf(activity);
            this.future = (SettableFuture<Object>) future;
         }

         boolean matches(String handle, Class<?> activityClass) {
            return activity.getClass().equals(activityClass) && handle != null && handle.equals(activity.getHandle());
         }

         synchronized void cancel(boolean mayInterrupt) {
            if (engine.cancel()) {
               canceled.countDown();
               if (mayInterrupt && worker != null) {
                  worker.interrupt();
               }
            }
         }

         @Override
         public void run() {
            synchronized (this) {
               worker = Thread.currentThread();
            }
            try {
               try {
                  mainFlow();
               } catch (Throwable t) {
                  engine.fail(t);
               }
               synchronized (this) {
                  engine.enterFinally();
                  Thread.interrupted();
               }
               Phase last = engine.last();
               if (last != null) {
                  try {
                     flow(last, true);
                  } catch (Throwable t) {
                     engine.fail(t);
                  }
               }
               for (SimpleActivityHook hook : executor.hooks()) {
                  try {
                     await(hook.afterActivity(activity));
                  } catch (Throwable t) {
                     logger.error(t, "Hook {0} failed after activity {1}", hook.getClass().getSimpleName(),
                           activity.getClass().getSimpleName());
                  }
               }
            } finally {
               if (permit != null) {
                  permit.release();
               }
               executor.running.remove(this);
               Thread.interrupted();
               Throwable error = activity.getError();
               if (error != null) {
                  future.setException(error);
               } else {
                  future.set(activity.getResult());
               }
            }
         }

         private void mainFlow() throws InterruptedException {
            List<SimpleActivityHook> hooks = executor.hooks();
            for (SimpleActivityHook hook : hooks) {
               hook.setupThread(activity);
            }
            String group = engine.throttleGroup();
            if (group != null) {
               Semaphore semaphore = executor.throttles.computeIfAbsent(group,
                     g -> new Semaphore(engine.throttleMax(), true));
               semaphore.acquire();
               permit = semaphore;
            }
            for (SimpleActivityHook hook : hooks) {
               await(hook.beforeActivity(activity));
            }
            flow(engine.first(), false);
         }

         // Runs the phase and those it chains. The main flow stops at a cancel; phaseFinally's flow does not.
         private void flow(Phase phase, boolean finallyFlow) throws InterruptedException {
            List<SimpleActivityHook> hooks = executor.hooks();
            while (!engine.isFinish(phase)) {
               if (!finallyFlow && activity.isCanceled()) {
                  return;
               }
               long delay = engine.delayOf(phase);
               if (delay > 0) {
                  if (finallyFlow) {
                     Thread.sleep(delay);
                  } else if (canceled.await(delay, TimeUnit.MILLISECONDS)) {
                     return;
                  }
               }
               for (SimpleActivityHook hook : hooks) {
                  await(hook.beforePhase(activity, phase));
               }
               logger.trace("Activity {0} (handle={1}): phase {2}", activity.getClass().getSimpleName(),
                     activity.getHandle(), phase.getLabel());
               Phase next = engine.run(phase);
               engine.awaitFutures();
               for (SimpleActivityHook hook : hooks) {
                  await(hook.afterPhase(activity, phase));
               }
               phase = next;
            }
         }
      }
   }
}
