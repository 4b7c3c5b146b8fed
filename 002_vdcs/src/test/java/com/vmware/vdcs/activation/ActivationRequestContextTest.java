/*
 * Checks that ActivationRequestContext, read as a map, takes the operation id live from the
 * thread's Activation. With no ids it is empty. Otherwise opId is the id as set, and operationID
 * is a base plus a two-hex-digit suffix; the base is that id unless operationID was put
 * explicitly. clone_2 keeps the id present when it was called.
 */
package com.vmware.vdcs.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vsphere.vcde.activation.Activation;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActivationRequestContextTest {

   @AfterEach
   void clearThread() {
      Activation.set(null, null);
   }

   @Test
   void operationIdComesFromTheThreadUnlessTheContextHasOne() {
      // Created before any ids are set, yet it shows them afterwards, so the values are read on
      // each access rather than at construction.
      ActivationRequestContext ctx = new ActivationRequestContext();
      assertTrue(ctx.isEmpty());
      Activation.set("act-1", "op-1");
      assertFalse(ctx.isEmpty());
      assertEquals(Set.of("opId", "operationID"), ctx.keySet());
      assertEquals("op-1", ctx.get("opId"));
      // For example "op-1-3f" matches: the base, a dash, then two lowercase hex digits.
      assertTrue(((String) ctx.get("operationID")).matches("op-1-[0-9a-f]{2}"));

      // An explicit operationID replaces the base, and the suffix is still appended.
      ctx.put("operationID", "op-9");
      assertTrue(((String) ctx.get("operationID")).matches("op-9-[0-9a-f]{2}"));
   }

   @Test
   void cloneCarriesTheOperationId() {
      Activation.set("act-1", "op-1");
      ActivationRequestContext clone = (ActivationRequestContext) new ActivationRequestContext().clone_2();
      // The clone keeps op-1 after the thread is cleared, so it holds its own copy rather than
      // reading the thread.
      Activation.set(null, null);
      assertEquals("op-1", clone.get("opId"));
      assertTrue(((String) clone.get("operationID")).matches("op-1-[0-9a-f]{2}"));
   }
}
