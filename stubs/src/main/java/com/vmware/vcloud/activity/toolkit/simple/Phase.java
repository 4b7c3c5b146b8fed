// Replaces the activity toolkit's Phase: one phase method of an activity with its recorded arguments.
package com.vmware.vcloud.activity.toolkit.simple;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Phase {
   /** What finish(..) returns: the activity has its outcome. */
   static final Phase FINISH = new Phase(null, null, 0);

   final Method method;
   final Object[] args;
   final long delayMs;

   Phase(Method method, Object[] args, long delayMs) {
      this.method = method;
      this.args = args;
      this.delayMs = delayMs;
   }

   /** The phase method's name without the "phase" prefix: "Finally" for phaseFinally. */
   public String getLabel() {
      if (method == null) {
         return "Finish";
      }
      String name = method.getName();
      return name.startsWith("phase") ? name.substring("phase".length()) : name;
   }

   /** This phase, run after the given delay. */
   public Phase delayInMs(long ms) {
      return new Phase(method, args, ms);
   }

   Phase invoke(Object activity) throws Throwable {
      method.setAccessible(true);
      try {
         return (Phase) method.invoke(activity, args);
      } catch (InvocationTargetException e) {
         throw e.getCause();
      }
   }
}
