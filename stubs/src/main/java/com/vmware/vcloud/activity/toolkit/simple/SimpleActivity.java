// Replaces the activity toolkit's SimpleActivity: an activity run as a chain of phases by SimpleActivityExecutor.
package com.vmware.vcloud.activity.toolkit.simple;

import com.google.common.eventbus.EventBus;
import com.vmware.vcloud.activity.PhaseExceptions;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * An activity: phaseBegin() and the phases it chains, each returning the next Phase (from a Phases proxy) or the
 * result of finish(..). The executor waits for the futures a phase registers before it runs the next phase, and
 * runs phaseFinally(), when the class has one, once the main flow has ended.
 *
 * @param <T> result type
 */
public abstract class SimpleActivity<T> {
   private final String handle;
   private final String entityId;
   private final Map<String, Object> hookState = new ConcurrentHashMap<>();
   private final Map<String, Future<?>> futures = new ConcurrentHashMap<>();
   private final List<Future<?>> pendingFutures = new ArrayList<>();
   private final Object outcomeLock = new Object();
   private T result;
   private Throwable error;
   private boolean canceled;
   private boolean inFinally;
   private volatile int progress;
   private volatile ThrottleInfo throttleInfo;
   private EventBus eventBus;

   /** At most max activities of the group run at the same time. */
   public static class ThrottleInfo {
      private final String groupName;
      private final int max;

      public ThrottleInfo(String groupName, int max) {
         this.groupName = groupName;
         this.max = max;
      }
   }

   public SimpleActivity() {
      this((String) null, (String) null);
   }

   public SimpleActivity(String handle, String entityId) {
      this.handle = handle;
      this.entityId = entityId;
   }

   public SimpleActivity(URI handle, URI entityId) {
      this(handle == null ? null : handle.toString(), entityId == null ? null : entityId.toString());
   }

   /** The entry phase. */
   public abstract Phase phaseBegin();

   public String getHandle() {
      return handle;
   }

   public String getEntityId() {
      return entityId;
   }

   protected URI getEntityIdAsUri() {
      return entityId == null ? null : URI.create(entityId);
   }

   protected Logger getLogger() {
      return LoggerHelper.getLogger(getClass());
   }

   /** Nothing is persisted, so no activity is ever restored. */
   protected boolean getIsRestored() {
      return false;
   }

   public boolean isCancelable() {
      return true;
   }

   public void setThrottleInfo(ThrottleInfo throttleInfo) {
      this.throttleInfo = throttleInfo;
   }

   // ---- outcome

   /** Ends the flow with the outcome recorded so far (none on a first finish: the result is null). */
   protected Phase finish() {
      return Phase.FINISH;
   }

   protected Phase finish(T result) {
      return record(result, null);
   }

   /** Ends with the error; a null error means success with a null result. */
   protected Phase finish(Throwable error) {
      return record(null, error);
   }

   /** Ends with the future's outcome: its value, or the cause of its failure. */
   protected Phase finish(Future<? extends T> future) {
      try {
         return record(future.get(), null);
      } catch (ExecutionException e) {
         return finishExecutionException(e);
      } catch (CancellationException e) {
         return record(null, e);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         return record(null, e);
      }
   }

   protected Phase finishExecutionException(ExecutionException e) {
      return record(null, e.getCause() != null ? e.getCause() : e);
   }

   // Once cancelled, only phaseFinally and what it chains may change the outcome.
   private Phase record(T result, Throwable error) {
      synchronized (outcomeLock) {
         if (!canceled || inFinally) {
            this.result = result;
            this.error = error;
         }
      }
      return Phase.FINISH;
   }

   public T getResult() {
      synchronized (outcomeLock) {
         return result;
      }
   }

   public Throwable getError() {
      synchronized (outcomeLock) {
         return error;
      }
   }

   public boolean isCanceled() {
      synchronized (outcomeLock) {
         return canceled;
      }
   }

   // ---- futures

   /** The executor waits for the future before it runs the next phase. A key registered again is replaced. */
   protected void registerFuture(String key, Future<?> future) {
      futures.put(key, future);
      synchronized (pendingFutures) {
         pendingFutures.add(future);
      }
   }

   @SuppressWarnings("unchecked")
   protected <R> R getFutureResult(String key) throws ExecutionException {
      Future<?> future = futures.get(key);
      if (future == null) {
         throw new IllegalArgumentException("No future registered under " + key);
      }
      try {
         return (R) future.get();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new IllegalStateException("Interrupted while waiting for " + key, e);
      }
   }

   /** As getFutureResult, but a failure rethrows its cause as it is. */
   protected <R> R getUncheckedFutureResult(String key) {
      try {
         return getFutureResult(key);
      } catch (ExecutionException e) {
         throw SimpleActivity.<RuntimeException>sneakyThrow(e.getCause() != null ? e.getCause() : e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <E extends Throwable> E sneakyThrow(Throwable t) throws E {
      throw (E) t;
   }

   // ---- hook state and progress

   public Object getHookState(String key) {
      return hookState.get(key);
   }

   /** A null value removes the key. */
   public void setHookState(String key, Object value) {
      if (value == null) {
         hookState.remove(key);
      } else {
         hookState.put(key, value);
      }
   }

   public int getProgress() {
      return progress;
   }

   /** Stores the progress and posts an ActivityProgressEvent to the listeners. */
   public void setProgress(int progress) {
      this.progress = progress;
      EventBus bus;
      synchronized (outcomeLock) {
         bus = eventBus;
      }
      if (bus != null) {
         bus.post(new ActivityProgressEvent(progress));
      }
   }

   /** Registers a Guava-EventBus subscriber (@Subscribe methods) for this activity's ActivityProgressEvents. */
   public void addListener(Object subscriber) {
      synchronized (outcomeLock) {
         if (eventBus == null) {
            eventBus = new EventBus();
         }
         eventBus.register(subscriber);
      }
   }

   // ---- the engine's side, reached by SimpleActivityExecutor through a subclass of its own

   /** What the executor does to an activity. */
   protected interface Engine {
      /** phaseBegin. */
      Phase first();

      /** phaseFinally, or null when the class has none. */
      Phase last();

      boolean isFinish(Phase phase);

      long delayOf(Phase phase);

      /** Runs the phase; gives the next one, or a finish when the phase failed (the error is recorded). */
      Phase run(Phase phase);

      /** Waits for the futures registered since the last call; their failures are the phases' to read. */
      void awaitFutures() throws InterruptedException;

      void fail(Throwable error);

      /** Marks the activity cancelled; false once phaseFinally's flow has begun. */
      boolean cancel();

      /** From here on only phaseFinally's flow runs, and it may change the outcome. */
      void enterFinally();

      String throttleGroup();

      int throttleMax();
   }

   protected static Engine engineOf(SimpleActivity<?> activity) {
      return activity.new EngineImpl();
   }

   private class EngineImpl implements Engine {
      @Override
      public Phase first() {
         return new Phase(findMethod(SimpleActivity.this.getClass(), "phaseBegin"), new Object[0], 0);
      }

      @Override
      public Phase last() {
         Method method = findMethod(SimpleActivity.this.getClass(), "phaseFinally");
         return method == null ? null : new Phase(method, new Object[0], 0);
      }

      @Override
      public boolean isFinish(Phase phase) {
         return phase == null || phase.method == null;
      }

      @Override
      public long delayOf(Phase phase) {
         return phase.delayMs;
      }

      @Override
      public Phase run(Phase phase) {
         try {
            return phase.invoke(SimpleActivity.this);
         } catch (Throwable t) {
            Method handler = listed(phase, t)
                  ? findMethod(SimpleActivity.this.getClass(), "phaseException", Throwable.class, Phase.class)
                  : null;
            if (handler == null) {
               fail(t);
               return Phase.FINISH;
            }
            try {
               return new Phase(handler, new Object[] { t, phase }, 0).invoke(SimpleActivity.this);
            } catch (Throwable t2) {
               fail(t2);
               return Phase.FINISH;
            }
         }
      }

      private boolean listed(Phase phase, Throwable t) {
         PhaseExceptions listed = phase.method.getAnnotation(PhaseExceptions.class);
         if (listed != null) {
            for (Class<? extends Throwable> type : listed.value()) {
               if (type.isInstance(t)) {
                  return true;
               }
            }
         }
         return false;
      }

      @Override
      public void awaitFutures() throws InterruptedException {
         while (true) {
            List<Future<?>> batch;
            synchronized (pendingFutures) {
               batch = new ArrayList<>(pendingFutures);
               pendingFutures.clear();
            }
            if (batch.isEmpty()) {
               return;
            }
            for (Future<?> future : batch) {
               try {
                  future.get();
               } catch (ExecutionException | CancellationException e) {
                  // the phase that reads the future sees the failure
               }
            }
         }
      }

      @Override
      public void fail(Throwable t) {
         record(null, t);
      }

      @Override
      public boolean cancel() {
         synchronized (outcomeLock) {
            if (inFinally) {
               return false;
            }
            if (!canceled) {
               canceled = true;
               result = null;
               error = new CancellationException("Activity " + handle + " cancelled");
            }
            return true;
         }
      }

      @Override
      public void enterFinally() {
         synchronized (outcomeLock) {
            inFinally = true;
         }
         synchronized (pendingFutures) {
            pendingFutures.clear();
         }
      }

      @Override
      public String throttleGroup() {
         ThrottleInfo info = throttleInfo;
         return info == null || info.max <= 0 ? null : info.groupName;
      }

      @Override
      public int throttleMax() {
         ThrottleInfo info = throttleInfo;
         return info == null ? 0 : info.max;
      }
   }

   private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
         try {
            return c.getDeclaredMethod(name, parameterTypes);
         } catch (NoSuchMethodException e) {
            // look in the superclass
         }
      }
      return null;
   }
}
