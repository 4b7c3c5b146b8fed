// Replaces the vim binding's Event data object, here the supertype of EventEx and holder of EventSeverity.
package com.vmware.vim.binding.vim.event;

import java.io.Serializable;

public interface Event extends Serializable {
   enum EventSeverity {
      error, warning, info, user
   }
}
