/*
 * Wraps one extension registration in a transient simple activity. The constructor records the
 * extension path, and the single begin phase asks the extension manager to register that path. It
 * then finishes the activity with the future that call returned.
 */
package com.vmware.vdcs.task.impl;

import com.vmware.vcloud.activity.TransientActivity;
import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;
import com.vmware.vsphere.vcde.vspheremgmt.vim.VcExtensionManager;

import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;

@TransientActivity
public class RegisterExtensionActivity extends SimpleActivity<Void> {
   public static final RegisterExtensionActivity PHASES = Phases.of(RegisterExtensionActivity.class);

   @Autowired
   private VcExtensionManager vcExtensionManager;

   private String extensionPath;

   public RegisterExtensionActivity() {
   }

   public RegisterExtensionActivity(String extensionPath) {
      // Both identifiers are the same fixed prefix plus the path, so two activities built for the
      // same path carry equal identifiers.
      super("RegisterExtensionActivity" + extensionPath, "RegisterExtensionActivity" + extensionPath);
      this.extensionPath = extensionPath;
   }

   public Phase phaseBegin() {
       Future<Void> registerExtensionFuture = vcExtensionManager.registerExtension(extensionPath);
       return finish(registerExtensionFuture);
   }
 }
