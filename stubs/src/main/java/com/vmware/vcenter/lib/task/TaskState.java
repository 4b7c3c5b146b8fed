// Replaces the vCenter task library's TaskState.
package com.vmware.vcenter.lib.task;

public enum TaskState {
   QUEUED,
   RUNNING,
   SUCCESS,
   ERROR
}
