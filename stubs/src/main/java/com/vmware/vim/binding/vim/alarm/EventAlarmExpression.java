// Replaces the vim binding's EventAlarmExpression data object: an alarm triggered by an event.
package com.vmware.vim.binding.vim.alarm;

import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vmodl.TypeName;

public interface EventAlarmExpression extends AlarmExpression {
   TypeName getObjectType();

   void setObjectType(TypeName objectType);

   TypeName getEventType();

   void setEventType(TypeName eventType);

   String getEventTypeId();

   void setEventTypeId(String eventTypeId);

   ManagedEntity.Status getStatus();

   void setStatus(ManagedEntity.Status status);
}
