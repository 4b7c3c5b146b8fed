// Replaces the VLSI VlsiUtil: holds the prototype request context used when logging service calls.
package com.vmware.vcloud.vlsi.core.internal.impl;

import com.vmware.vim.vmomi.core.RequestContext;

public class VlsiUtil {
   private static volatile RequestContext requestContext;

   public static void setRequestContext(RequestContext ctx) {
      requestContext = ctx;
   }
}
