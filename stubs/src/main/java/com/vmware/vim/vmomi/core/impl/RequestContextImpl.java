// Replaces the vmomi RequestContextImpl: a map of request context entries that can clone itself.
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.RequestContext;

import java.util.HashMap;

public class RequestContextImpl extends HashMap<String, Object> implements RequestContext {
   private static final long serialVersionUID = 1L;

   public RequestContextImpl() {
   }

   public RequestContext clone_2() {
      try {
         RequestContextImpl copy = getClass().getDeclaredConstructor().newInstance();
         // HashMap.putAll copies the stored entries, not the values a subclass adds in get/keySet.
         copy.putAll(this);
         return copy;
      } catch (ReflectiveOperationException e) {
         return (RequestContext) super.clone();
      }
   }
}
