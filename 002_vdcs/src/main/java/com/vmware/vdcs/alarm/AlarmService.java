package com.vmware.vdcs.alarm;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * This AlarmService defines services to manage alarms on VC.
 */
public interface AlarmService {

   /**
    * Creates an alarm, or reconfigures an existing alarm with the same system name.
    *
    * @param name {@link String} name of the alarm
    * @param triggerEventTypeId {@link String} Id of the event type which triggers the alarm
    * @param target entity on which the alarm is defined
    * @param typeName Type of target , e.g. "VirtualMachine", "DistributedVirtualSwitch", etc.
    */
   public void createAlarm(String name, String triggerEventTypeId, ManagedObjectReference target, String typeName);
}
