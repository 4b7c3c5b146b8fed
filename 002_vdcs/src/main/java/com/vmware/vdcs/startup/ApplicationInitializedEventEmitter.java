package com.vmware.vdcs.startup;

import com.google.common.annotations.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Emits an
 * {@link com.vmware.vdcs.startup.ApplicationInitializedEvent ApplicationInitializedEvent}
 * when the Spring Application context has been brought online and fully initialized.
 * To satisfy this the collaborator must implement the Spring interface
 * {@link org.springframework.context.ApplicationListener ApplicationListener}.
 * <p>
 * Logs a debug message when it has been invoked more than once.
 */
public class ApplicationInitializedEventEmitter implements ApplicationEventPublisherAware,
                                                           ApplicationListener<ContextRefreshedEvent> {
   private static final Logger logger = LoggerFactory.getLogger(ApplicationInitializedEventEmitter.class);

   /**
    * Publisher for events.
    */
   private ApplicationEventPublisher publisher;
   /**
    * Flag indicating if an event has been published.
    */
   private boolean isStarted = false;
   /**
    * Number of times an application context refreshed event occurred.
    */
   private int contextRefreshedCount = 0;

   /**
    * {@inheritDoc}
    */
   public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
      // onApplicationEvent uses this without a null check, so it must be set before the first
      // refresh event arrives.
      this.publisher = publisher;
   }

   /**
    * {@inheritDoc}
    * <p>
    * Emits a new {@link com.vmware.vdcs.startup.ApplicationInitializedEvent ApplicationInitializedEvent}
    * on the first context refreshed event received.
    * <p>
    * Subsequent invocations of this method are logged at <code>DEBUG</code>
    * level.
    */
   @Override
   public void onApplicationEvent(ContextRefreshedEvent event) {
      // A refresh event may arrive more than once and on different threads. The lock makes the
      // count increment and the isStarted check-and-set atomic, so only one caller ever publishes.
      synchronized (this) {
         contextRefreshedCount++;
         if (isStarted) {
            logger
                  .debug(
                        "Application initialized event is already emitted, number of context refreshed event received: {}.",
                        contextRefreshedCount);
            return;
         }

         isStarted = true;
      }

      // This is published outside the lock so listeners of the new event run without holding this
      // monitor. A refresh arriving meanwhile only logs, because isStarted is already true.
      publisher.publishEvent(new ApplicationInitializedEvent(event,
                                                             event.getApplicationContext().getStartupDate()));
   }

   /**
    * Allows unit test access to the context refreshed count.
    * <p>
    * The count is the number of times the {@link #onApplicationEvent(org.springframework.context.event.ContextRefreshedEvent)}
    * method has been invoked.
    * 
    * @return int, number of times the
    *         {@link #onApplicationEvent(org.springframework.context.event.ContextRefreshedEvent)}
    *         method has been invoked.
    */
   @VisibleForTesting
   int getApplicationContextRefreshedCount() {
      // This read is not synchronized, so a caller on another thread may see a stale count.
      return contextRefreshedCount;
   }

}
