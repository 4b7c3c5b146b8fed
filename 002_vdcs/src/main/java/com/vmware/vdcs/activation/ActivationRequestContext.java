package com.vmware.vdcs.activation;

import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vsphere.vcde.activation.Activation;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * extends Requestcontext to just return the Operation ID in the format expected
 * by the logging configuration
 * used by the async provider to find out what context data to log with the log message
 * 
 */
public class ActivationRequestContext extends RequestContextImpl {
   
   private static final Logger log = LoggerHelper
		.getLogger(ActivationRequestContext.class.getName());

   private static final long serialVersionUID = 1L;
   private static final String OPERATION_ID = "operationID";
   
   private static Random randomNumber = new Random();

   /**
    * For "opId" the result can be null. For "operationID" the result is never null and carries a
    * new random suffix on every lookup.
    */
   @Override
   public Object get(Object key) {
      // activation and operation id are always available 
      // but a context value overrules
      if (ActivationFilter.OPERATION_ID.equals(key)) {
         if (containsKey(key)) {
            return super.get(key);
         } else {
            return Activation.getOperationId();
         }
      } else if (OPERATION_ID.equals(key)) {
         String opId;
         if (containsKey(key)) {
            opId = (String) super.get(key);
         } else {
            opId = Activation.getOperationId();
         }
         // A null or empty id is replaced with a fresh UUID, and a warning is logged.
         if (StringUtils.isEmpty(opId)) {
            // fall back to a fresh UUID
            log.warn("Operation ID thread local is empty!");
            opId = UUID.randomUUID().toString();
         }
         // Although we are talking about an operation ID this string here
         // differentiates between different invocations of the same service method.
         final String contextString = 
            String.format("%s-%02x", opId, randomNumber.nextInt(255));
         log.trace("Return operationID string {0} from request context", contextString);
         return contextString;
      } else {
         return super.get(key);
      }
   }

   @Override
   public Set<String> keySet() {
      // The id keys are reported only while the thread has an operation id, and only then is the
      // returned set unmodifiable.
      Set<String> result = new HashSet<String>(super.keySet());
      final String operationId = Activation.getOperationId();
      if (operationId != null) {
         result.add(ActivationFilter.OPERATION_ID);
         result.add(OPERATION_ID);
         result = Collections.unmodifiableSet(result);
      }
      return result;
   }

   @Override
   public boolean isEmpty() {
      // The context counts as non-empty while the thread has an operation id, even with no stored
      // entries.
      if (super.isEmpty() && Activation.getOperationId() == null) {
         return true;
      }
      return false;
   }

   @Override
   public RequestContext clone_2() {
      // Stores the current thread's operation id as real entries so the clone keeps it on other
      // threads. get() then prefers these stored values.
      ActivationRequestContext result = (ActivationRequestContext) super.clone_2();
      final String operationId = Activation.getOperationId();
      if (operationId != null) {
         result.put(ActivationFilter.OPERATION_ID, operationId);
         result.put(OPERATION_ID, operationId);
      }
      return result;
   }
}
