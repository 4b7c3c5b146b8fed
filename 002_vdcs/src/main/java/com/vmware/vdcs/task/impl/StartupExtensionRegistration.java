/*
 * Starts extension registration when the application context is refreshed. The listener receives
 * every application event and logs its class name. On a ContextRefreshedEvent it submits one
 * RegisterExtensionActivity per configured path to the activity executor. The paths must be set
 * through the required setter before such an event arrives, because the loop iterates the list
 * directly.
 */
package com.vmware.vdcs.task.impl;

import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityExecutor;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Kicks off the registration of VirtualCenter Extension after start
 */
public class StartupExtensionRegistration implements ApplicationListener<ApplicationEvent> {

   private static final Logger logger = LoggerHelper.getLogger(StartupExtensionRegistration.class);

   @Autowired
   private SimpleActivityExecutor executor;

   private List<String> extensionPaths;

   public StartupExtensionRegistration() {}

   @Required
   public void setExtensionPaths(List<String> paths) {
      this.extensionPaths = paths;
   }

   public void registrationVcExtension() {
      logger.debug("Registering for VirtualCenter Extension");
      for (String extensionPath : extensionPaths) {
         RegisterExtensionActivity registerExtensionActivity = new RegisterExtensionActivity(extensionPath);
         // Submitting only hands the activity to the executor; this method neither waits for nor
         // inspects any registration result.
         executor.submit(registerExtensionActivity);
      }
   }

   @Override
   public void onApplicationEvent(ApplicationEvent event) {
      logger.debug("Received application event {0}", event.getClass().getSimpleName());
      // Each refresh event starts a new round of submissions for all paths; other event types are
      // only logged.
      if (event instanceof ContextRefreshedEvent) {
         registrationVcExtension();
      }
   }
}
