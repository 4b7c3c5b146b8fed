// Replaces the activity toolkit's SimpleActivityHookAdapter: a hook that does nothing, to override in part.
package com.vmware.vcloud.activity.toolkit.simple.executor;

import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.RejectedActivityExecutionException;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;

import java.util.concurrent.Future;

public class SimpleActivityHookAdapter implements SimpleActivityHook {
   @Override
   public <T> void beforeScheduled(SimpleActivity<T> activity) throws RejectedActivityExecutionException {
   }

   @Override
   public <T> void setupThread(SimpleActivity<T> activity) {
   }

   @Override
   public <T> Future<?> beforeActivity(SimpleActivity<T> activity) throws RejectedActivityExecutionException {
      return null;
   }

   @Override
   public <T> Future<?> beforePhase(SimpleActivity<T> activity, Phase phase) {
      return null;
   }

   @Override
   public <T> Future<?> afterPhase(SimpleActivity<T> activity, Phase phase) {
      return null;
   }

   @Override
   public <T> Future<?> afterActivity(SimpleActivity<T> activity) {
      return null;
   }
}
