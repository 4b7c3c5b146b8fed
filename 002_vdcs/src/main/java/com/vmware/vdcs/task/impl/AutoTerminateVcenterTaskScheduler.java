package com.vmware.vdcs.task.impl;

import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityExecutor;
import com.vmware.vdcs.startup.ApplicationInitializedEvent;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;

/**
 * This scheduler registers an application event listener and submits activity to auto-terminate vc task
 */
public class AutoTerminateVcenterTaskScheduler implements ApplicationListener<ApplicationInitializedEvent> {
   private static final Logger logger = LoggerHelper.getLogger(AutoTerminateVcenterTaskScheduler.class);

   private final SimpleActivityExecutor executor;

   /**
    * Constructor
    */
   @Autowired(required = true)
   public AutoTerminateVcenterTaskScheduler(SimpleActivityExecutor executor) {
      this.executor = executor;
   }

   /**
    * Application initialized event.
    *
    * The activity of auto-terminating vCenter tasks is submitted to the executor to
    * clean tasks started before the application startup
    */
   @Override
   public void onApplicationEvent(ApplicationInitializedEvent event) {
      // The event time is only logged; the startup date alone bounds the cleanup.
      long contextEventTime = event.getTimestamp();
      long appStartupDate = event.getStartupDate();
      logger.debug("content event time: {0}, app startup time: {1}.",
            new Date(contextEventTime), new Date(appStartupDate));
      logger.debug("Submitting activity to start terminate tasks " +
            "that are marked for auto-terminate and started before server started up.");

      // Uses the application startup date, not the event time, so tasks created by this run after
      // startup are never selected for termination.
      AutoTerminateVcenterTaskActivity activity =
            new AutoTerminateVcenterTaskActivity(new Date(appStartupDate));

      // One activity is submitted per ApplicationInitializedEvent, so a repeated event submits
      // another cleanup pass.
      executor.submit(activity);
   }
}
