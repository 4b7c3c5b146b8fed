// Replaces the activity toolkit's ActivityProgressEvent: posted to an activity's listeners when its progress changes.
package com.vmware.vcloud.activity.toolkit.simple;

public class ActivityProgressEvent {
   private final int progress;

   ActivityProgressEvent(int progress) {
      this.progress = progress;
   }

   public int getProgress() {
      return progress;
   }
}
