package com.vmware.vdcs.startup;

import org.springframework.context.ApplicationEvent;

/**
 * An {@link org.springframework.context.ApplicationEvent ApplicationEvent} to
 * indicate that the application has been started.
 * <p>
 * This event is produced by the
 * {@link com.vmware.vdcs.startup.ApplicationInitializedEventEmitter ApplicationInitializedEventEmitter},
 * which in turn is wired to emit this event when the Spring context has
 * refreshed.
 * <p>
 * In addition to the event source the following meta data is available:
 * <ol>
 * <li>The startup time for the application</li>
 * </ol>
 */
public class ApplicationInitializedEvent extends ApplicationEvent {
   private static final long serialVersionUID = 1L;
   /**
    * A millisecond timestamp taken from the refreshed context's startup date. It is not the moment
    * this event was created; ApplicationEvent keeps that in its own timestamp.
    */
   private long startupDate;

   /**
    * Constructor for ApplicationInitializedEvent.
    * 
    * @param source
    *           The object on which the Event initially occurred.
    * @param startupDate
    *           the time the applicated was started
    */
   public ApplicationInitializedEvent(Object source, long startupDate) {
      super(source);
      this.startupDate = startupDate;
   }

   /**
    * Returns the startupDate.
    * 
    * @return long
    */
   public long getStartupDate() {
      return startupDate;
   }
}
