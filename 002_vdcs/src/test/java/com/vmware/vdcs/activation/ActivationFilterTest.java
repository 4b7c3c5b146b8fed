/*
 * Checks ActivationFilter around a provider that records what it receives. For an ordinary service
 * the filter writes actId and opId into the application data of the context it passes on. It takes
 * them from the incoming context first, then from the thread's Activation, and otherwise supplies
 * its own. It sets them on the thread for the call and puts back the thread's earlier ids
 * afterwards. Calls to the activation_service service get the original context and no ids.
 */
package com.vmware.vdcs.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vsphere.vcde.activation.Activation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActivationFilterTest {
   // what the decorated provider saw: the context, and the thread's ids during the call
   private final List<ExecutionContext> contexts = new ArrayList<>();
   private final List<String> threadIds = new ArrayList<>();
   /**
    * The lambda stands for the decorated provider, and its arguments are what the filter forwards.
    */
   private final ActivationFilter filter = new ActivationFilter((service, method, input, ctx, handle) -> {
      contexts.add(ctx);
      threadIds.add(Activation.getActivationId() + "/" + Activation.getOperationId());
   });

   /**
    * Activation ids set by one test would otherwise still be there for the next test on the same
    * thread.
    */
   @AfterEach
   void clearThread() {
      Activation.set(null, null);
   }

   /**
    * com.vmware.vdcs.vm is an ordinary service, so the filter applies. Returns the application
    * data of the context the provider actually received, not that of ctx.
    */
   private ExecutionContext.ApplicationData call(ExecutionContext ctx) {
      filter.invoke("com.vmware.vdcs.vm", "create", null, ctx, null);
      return contexts.get(contexts.size() - 1).retrieveApplicationData();
   }

   /**
    * First case: the context carries act-1 and op-1, which are kept along with user. The provider
    * sees them on the thread, and the thread is clear again afterwards.
    */
   @Test
   void idsComeFromTheContextThenTheThreadElseAreGenerated() {
      ExecutionContext.ApplicationData data = call(new ExecutionContext(
            new ExecutionContext.ApplicationData(Map.of("actId", "act-1", "opId", "op-1", "user", "u")), null));
      assertEquals(Map.of("actId", "act-1", "opId", "op-1", "user", "u"), data.getAllProperties());
      assertEquals("act-1/op-1", threadIds.get(0));
      assertNull(Activation.getActivationId());

      // Second case: the context has no application data, so the ids come from the thread, and the
      // thread still holds act-2 afterwards.
      Activation.set("act-2", "op-2");
      data = call(new ExecutionContext(null, null));
      assertEquals("act-2", data.getProperty("actId"));
      assertEquals("op-2", data.getProperty("opId"));
      assertEquals("act-2", Activation.getActivationId());

      // Third case: no ids anywhere. The filter supplies them, the thread shows the same pair
      // during the call (entry 2), and none remains after it.
      Activation.set(null, null);
      data = call(new ExecutionContext(null, null));
      assertNotNull(data.getProperty("actId"));
      assertEquals(data.getProperty("actId") + "/" + data.getProperty("opId"), threadIds.get(2));
      assertNull(Activation.getOperationId());
   }

   /**
    * The context object is passed through unchanged, and no ids are on the thread during the call.
    */
   @Test
   void activationServiceCallsPassUntouched() {
      ExecutionContext ctx = new ExecutionContext(null, null);
      filter.invoke("com.vmware.vdcs.activation_service", "cancel", null, ctx, null);
      assertSame(ctx, contexts.get(0));
      assertEquals("null/null", threadIds.get(0));
   }
}
