// Replaces the vmomi BlockingFuture: get() blocks until setResult or setException is called.
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.Future;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BlockingFuture<T> implements Future<T> {
   private final CompletableFuture<T> delegate = new CompletableFuture<>();

   @Override
   public void setResult(T result) {
      delegate.complete(result);
   }

   @Override
   public void setException(Exception e) {
      delegate.completeExceptionally(e);
   }

   @Override
   public boolean cancel(boolean mayInterruptIfRunning) {
      return delegate.cancel(mayInterruptIfRunning);
   }

   @Override
   public boolean isCancelled() {
      return delegate.isCancelled();
   }

   @Override
   public boolean isDone() {
      return delegate.isDone();
   }

   @Override
   public T get() throws InterruptedException, ExecutionException {
      return delegate.get();
   }

   @Override
   public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
      return delegate.get(timeout, unit);
   }
}
