// Replaces the vim binding's EventAlarmExpression implementation class.
package com.vmware.vim.binding.impl.vim.alarm;

import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vim.alarm.EventAlarmExpression;
import com.vmware.vim.binding.vmodl.TypeName;

/**
 * Lacks the comparisons array that the vSphere EventAlarmExpression carries beside objectType,
 * eventType, eventTypeId and status.
 */
public class EventAlarmExpressionImpl implements EventAlarmExpression {
   private static final long serialVersionUID = 1L;

   private TypeName objectType;
   private TypeName eventType;
   private String eventTypeId;
   private ManagedEntity.Status status;

   @Override
   public TypeName getObjectType() {
      return objectType;
   }

   @Override
   public void setObjectType(TypeName objectType) {
      this.objectType = objectType;
   }

   @Override
   public TypeName getEventType() {
      return eventType;
   }

   @Override
   public void setEventType(TypeName eventType) {
      this.eventType = eventType;
   }

   @Override
   public String getEventTypeId() {
      return eventTypeId;
   }

   @Override
   public void setEventTypeId(String eventTypeId) {
      this.eventTypeId = eventTypeId;
   }

   @Override
   public ManagedEntity.Status getStatus() {
      return status;
   }

   @Override
   public void setStatus(ManagedEntity.Status status) {
      this.status = status;
   }

   @Override
   public String toString() {
      return "EventAlarmExpression[objectType=" + objectType + ", eventType=" + eventType + ", eventTypeId="
            + eventTypeId + ", status=" + status + "]";
   }
}
