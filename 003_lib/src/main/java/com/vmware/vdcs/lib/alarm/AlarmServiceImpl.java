/*
 * Implements the alarm service so that createAlarm only logs the requested alarm name at debug
 * level; no alarm is created and no other argument is read.
 */
package com.vmware.vdcs.lib.alarm;

import com.vmware.vdcs.alarm.AlarmService;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

public class AlarmServiceImpl implements AlarmService {

   private static final Logger logger =
         LoggerHelper.getLogger(AlarmServiceImpl.class);

   @Override
   public void createAlarm(String name, String triggerEventTypeId, ManagedObjectReference target,
         String typeName) {
      logger.debug("createAlarm is invoked with name={0}", name);
   }
}
