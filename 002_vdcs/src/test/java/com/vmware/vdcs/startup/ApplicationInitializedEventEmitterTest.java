/*
 * Checks that ApplicationInitializedEventEmitter, registered in a parent context, counts the
 * refreshes of both the parent and a child but publishes a single ApplicationInitializedEvent with
 * the parent's startup date.
 */
package com.vmware.vdcs.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationListener;
import org.springframework.context.support.GenericApplicationContext;

class ApplicationInitializedEventEmitterTest {

   @Test
   void oneEventWithTheStartupDateThoughAChildRefreshes() {
      List<ApplicationInitializedEvent> events = new ArrayList<>();
      GenericApplicationContext parent = new GenericApplicationContext();
      parent.registerBean(ApplicationInitializedEventEmitter.class);
      // Every ApplicationInitializedEvent the parent publishes is added to events; the cast gives
      // the method reference its event type.
      parent.registerBean("recorder", ApplicationListener.class,
            () -> (ApplicationListener<ApplicationInitializedEvent>) events::add);
      parent.refresh();
      GenericApplicationContext child = new GenericApplicationContext(parent);
      child.refresh();

      assertEquals(1, events.size());
      assertEquals(parent.getStartupDate(), events.get(0).getStartupDate());
      // The count is two: the parent's own refresh and the child's, whose refresh event also
      // reaches the parent's listeners.
      assertEquals(2, parent.getBean(ApplicationInitializedEventEmitter.class).getApplicationContextRefreshedCount());
      child.close();
      parent.close();
   }
}
