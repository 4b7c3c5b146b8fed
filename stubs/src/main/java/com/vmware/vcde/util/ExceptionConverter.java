// Replaces the vcde ExceptionConverter: turns any throwable or vAPI message into its VIM counterpart.
package com.vmware.vcde.util;

import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.MethodFault;

public class ExceptionConverter {
   public static Exception convertToVimException(Throwable t) {
      if (t instanceof MethodFault) {
         return (MethodFault) t;
      }
      if (t == null) {
         return new MethodFault();
      }
      // An InternalServerError's message is the default text of its messages.
      String message = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
      MethodFault fault = new MethodFault(message);
      fault.initCause(t);
      return fault;
   }

   public static LocalizableMessage convertVApiLocalizableMessageToVimLocalizableMessage(
         com.vmware.vapi.std.LocalizableMessage m) {
      LocalizableMessage result = new LocalizableMessage();
      result.setKey(m.getId());
      result.setMessage(m.getDefaultMessage());
      return result;
   }
}
