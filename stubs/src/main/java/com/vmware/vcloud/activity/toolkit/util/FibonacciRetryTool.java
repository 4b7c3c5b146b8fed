// Replaces the activity toolkit's FibonacciRetryTool: retry delays growing as Fibonacci numbers, up to a total limit.
package com.vmware.vcloud.activity.toolkit.util;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class FibonacciRetryTool {
   private final List<Long> delays = new ArrayList<>();
   private int next;

   /** Delays of step*1, step*1, step*2, step*3, step*5, ... as long as their total stays within limitMillis. */
   public FibonacciRetryTool(long stepMillis, long limitMillis) {
      long total = 0;
      long previous = 0;
      long factor = 1;
      while (stepMillis > 0 && total + stepMillis * factor <= limitMillis) {
         delays.add(stepMillis * factor);
         total += stepMillis * factor;
         long sum = previous + factor;
         previous = factor;
         factor = sum;
      }
   }

   public boolean haveNextDelay() {
      return next < delays.size();
   }

   /** The next delay; counts one retry attempt. */
   public long getNextDelayMillis() {
      if (!haveNextDelay()) {
         throw new NoSuchElementException("No retry attempts left");
      }
      return delays.get(next++);
   }

   public int getRetryAttemptsLeft() {
      return delays.size() - next;
   }

   public int getRetryAttemptsCount() {
      return next;
   }
}
