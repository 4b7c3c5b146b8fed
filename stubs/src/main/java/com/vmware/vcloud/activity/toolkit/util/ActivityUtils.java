// Replaces the activity toolkit's ActivityUtils: progress arithmetic for activities.
package com.vmware.vcloud.activity.toolkit.util;

public final class ActivityUtils {
   private ActivityUtils() {
   }

   /** Maps a task's 0-100 progress into [startProgress, startProgress + weight]. */
   public static int getActivityProgress(int startProgress, int weight, int taskProgress) {
      return startProgress + weight * taskProgress / 100;
   }
}
