/*
 * Makes sure an alarm triggered by an event exists on a vCenter entity, found by its system name.
 * createAlarm borrows a handle, lists the alarms defined on the target and looks for one whose
 * system name equals the requested name. getAlarmSpec builds the wanted spec. The alarm manager
 * then either creates it, or reconfigureAlarm updates the match. reconfigureAlarm asks
 * isReconfigRequired whether the stored definition differs, and creates the alarm instead if the
 * match disappeared in the meantime.
 */
package com.vmware.vdcs.alarm.impl;

import com.vmware.vdcs.alarm.AlarmService;
import com.vmware.vim.binding.impl.vim.alarm.AlarmSpecImpl;
import com.vmware.vim.binding.impl.vim.alarm.EventAlarmExpressionImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vim.alarm.Alarm;
import com.vmware.vim.binding.vim.alarm.AlarmInfo;
import com.vmware.vim.binding.vim.alarm.AlarmManager;
import com.vmware.vim.binding.vim.alarm.AlarmSpec;
import com.vmware.vim.binding.vim.alarm.EventAlarmExpression;
import com.vmware.vim.binding.vim.fault.DuplicateName;
import com.vmware.vim.binding.vim.fault.InvalidName;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;
import com.vmware.vsphere.vcde.vspheremgmt.session.SvcConnection;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandle;
import com.vmware.vsphere.vcde.vspheremgmt.session.VcVimHandleFactory;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;

public class VcAlarmService implements AlarmService {
   private final Logger logger = LoggerHelper.getLogger(VcAlarmService.class.getName());

   @Autowired
   private VcVimHandleFactory vcVimHandleFactory;

   /**
    * Event type put into every expression that getAlarmSpec builds; the specific event is then
    * chosen by the event type id.
    */
   private static final String EVENT_TYPE = "vim.event.EventEx";

   @Override
   @SneakyThrows
   public void createAlarm(String name, String triggerEventTypeId, ManagedObjectReference target,
                           String typeName) {
      // The handle is closed when the try block exits, also when an exception propagates out of
      // it.
      try (VcVimHandle handle = vcVimHandleFactory.borrow()) {
         SvcConnection svc = handle.getSvc();

         ManagedObjectReference alarmManagerRef = svc.getServiceInstanceContent().getAlarmManager();
         AlarmManager alarmManager = svc.getClient().createStub(AlarmManager.class, alarmManagerRef);

         Alarm existingAlarm = null;
         // A null result means the target has no alarms, so the loop is skipped and a new alarm is
         // created.
         ManagedObjectReference[] alarmRefs = alarmManager.getAlarm(target);
         if (alarmRefs != null) {
            for (ManagedObjectReference alarmRef : alarmRefs) {
               Alarm currentAlarm = svc.getClient().createStub(Alarm.class, alarmRef);
               try {
                  // Matching uses the system name, which getAlarmSpec sets to name, so an alarm
                  // created by an earlier call is found again; the first match wins.
                  if (name.equals(currentAlarm.getInfo().getSystemName())) {
                     existingAlarm = currentAlarm;
                     break;
                  }
               } catch (ManagedObjectNotFound ex) {
                  // Note, it is a valid case that alarm is deleted by a different Thread, while
                  // we are trying to access it.
                  logger.debug("Alarm while accessing it: {0}", alarmRef);
               }
            }
         }

         AlarmSpec spec = getAlarmSpec(name, typeName, triggerEventTypeId);
         try {
            if (existingAlarm == null) {
               alarmManager.create(target, spec);
            } else {
               reconfigureAlarm(existingAlarm, spec, alarmManager, target);
            }

         } catch (InvalidName | DuplicateName ex) {
            throw new RuntimeException(ex);
         }
      }
   }

   /**
    * Returns true if the enabled flag differs, if the existing expression is not event-based, or
    * if object type, event type id or status differ; name and description are not compared.
    * Example: an existing disabled alarm against a spec with enabled true gives true at the first
    * check.
    */
   private boolean isReconfigRequired(AlarmSpec targetAlarmSpec, AlarmInfo existingAlarmInfo) {

      if (targetAlarmSpec.isEnabled() != existingAlarmInfo.isEnabled()) {
         return true;
      }

      if (!(existingAlarmInfo.getExpression() instanceof EventAlarmExpression)) {
         // This is NOT an event based alarm, so we should reconfig.
         return true;
      }

      // This cast holds because getAlarmSpec always sets an EventAlarmExpression.
      EventAlarmExpression targetExpr = (EventAlarmExpression) targetAlarmSpec.getExpression();
      EventAlarmExpression existingExpr = (EventAlarmExpression) existingAlarmInfo.getExpression();

      if (targetExpr.getObjectType().equals(existingExpr.getObjectType())
            && targetExpr.getEventTypeId().equals(existingExpr.getEventTypeId())
            && targetExpr.getStatus() == existingExpr.getStatus()) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Reconfigures only when isReconfigRequired says so, so repeated calls with the same inputs
    * leave an unchanged alarm untouched.
    */
   private void reconfigureAlarm(Alarm existingAlarm, AlarmSpec expectedAlarmSpec,
                                 AlarmManager alarmManager, ManagedObjectReference target)
         throws InvalidName, DuplicateName {
      try {
         AlarmInfo alarmInfo = existingAlarm.getInfo();
         EventAlarmExpression expectedAlarmExpression = (EventAlarmExpression) expectedAlarmSpec.getExpression();
         if (isReconfigRequired(expectedAlarmSpec, alarmInfo)) {
            logger.debug("Reconfig required because Alarm has changed. The old alarm expression = {0}. Alarm enabled = {1}. " +
                  "Changing it to alarm expression {2} and enabling the alarm.", alarmInfo.getExpression()
                  .toString(), alarmInfo.isEnabled(), expectedAlarmExpression);
            existingAlarm.reconfigure(expectedAlarmSpec);
         } else {
            logger.trace("The alarm definition is not changed. No need to reconfigure it.");
         }

      } catch (ManagedObjectNotFound ex) {
         // The alarm was deleted between lookup and reconfigure, so it is created again on the
         // target with the same spec.
         logger.debug("Alarm not foud while reconfiguring it: {0}. Creating alarm instead", existingAlarm._getRef());
         alarmManager.create(target, expectedAlarmSpec);
      }
   }

   /**
    * Name, description and system name all get name. Example: ("foo", "VirtualMachine", "evt.id")
    * yields an enabled alarm "foo" whose expression matches EventEx events with id "evt.id" on
    * VirtualMachine objects and carries status red.
    */
   private AlarmSpec getAlarmSpec(String name, String typeName, String triggerEventTypeId) {
      AlarmSpec spec = new AlarmSpecImpl();
      spec.setEnabled(true);
      spec.setDescription(name);
      spec.setName(name);
      spec.setSystemName(name);

      EventAlarmExpression eventAlarmExpression = new EventAlarmExpressionImpl();
      eventAlarmExpression.setObjectType(new TypeNameImpl(typeName));
      eventAlarmExpression.setEventType(new TypeNameImpl(EVENT_TYPE));
      eventAlarmExpression.setEventTypeId(triggerEventTypeId);
      eventAlarmExpression.setStatus(ManagedEntity.Status.red);

      spec.setExpression(eventAlarmExpression);
      return spec;
   }
}
