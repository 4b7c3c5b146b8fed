// Replaces the activity toolkit's ListenableFutureFactory: turns a vmomi future into a Guava ListenableFuture.
package com.vmware.vcloud.activity.toolkit.simple.executor;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListenableFutureFactory {
   private final ExecutorService waiters = Executors.newCachedThreadPool(
         new ThreadFactoryBuilder().setNameFormat("listenable-future-%d").setDaemon(true).build());

   /** A future completed with the vmomi future's value, or failed with the cause of its failure. */
   public <V> ListenableFuture<V> toListenableFuture(com.vmware.vim.vmomi.core.Future<V> future) {
      SettableFuture<V> result = SettableFuture.create();
      if (future.isDone()) {
         complete(future, result);
      } else {
         waiters.execute(() -> complete(future, result));
      }
      return result;
   }

   private static <V> void complete(java.util.concurrent.Future<V> from, SettableFuture<V> to) {
      try {
         to.set(from.get());
      } catch (ExecutionException e) {
         to.setException(e.getCause() != null ? e.getCause() : e);
      } catch (CancellationException e) {
         to.setException(e);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         to.setException(e);
      }
   }
}
