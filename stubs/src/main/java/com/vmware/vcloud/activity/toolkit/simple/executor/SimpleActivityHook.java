// Replaces the activity toolkit's SimpleActivityHook: callbacks the executor makes around each activity and phase.
package com.vmware.vcloud.activity.toolkit.simple.executor;

import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.RejectedActivityExecutionException;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;

import java.util.concurrent.Future;

/**
 * beforeScheduled runs on the submitting thread, the others on the activity's worker. A returned future (null for
 * none) is awaited before the activity goes on.
 */
public interface SimpleActivityHook {
   <T> void beforeScheduled(SimpleActivity<T> activity) throws RejectedActivityExecutionException;

   <T> void setupThread(SimpleActivity<T> activity);

   <T> Future<?> beforeActivity(SimpleActivity<T> activity) throws RejectedActivityExecutionException;

   <T> Future<?> beforePhase(SimpleActivity<T> activity, Phase phase);

   <T> Future<?> afterPhase(SimpleActivity<T> activity, Phase phase);

   <T> Future<?> afterActivity(SimpleActivity<T> activity);
}
