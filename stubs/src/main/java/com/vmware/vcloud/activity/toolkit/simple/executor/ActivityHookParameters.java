// Replaces the activity toolkit's ActivityHookParameters: hook-state keys the toolkit defines.
package com.vmware.vcloud.activity.toolkit.simple.executor;

public enum ActivityHookParameters {
   /** Hook state under which a hook reports an error of its own. */
   HOOK_ERROR
}
