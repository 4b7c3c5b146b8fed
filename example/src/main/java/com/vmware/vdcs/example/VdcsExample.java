/*
 * Shows the host's side of the setup. It loads the host, storage fabric, activation and vCenter
 * task contexts and builds a cluster with one VM whose two disks sit on two datastores. It then
 * assigns storage profiles and prints the VM's policies and compliance from
 * StorageVirtualMachineService. Last, it runs ResizeDiskTask under a new activation and finds its
 * vCenter task among the recent tasks by that activation id.
 */
package com.vmware.vdcs.example;

import com.vmware.vcloud.activity.toolkit.simple.Phase;
import com.vmware.vcloud.activity.toolkit.simple.Phases;
import com.vmware.vcloud.activity.toolkit.simple.executor.SimpleActivityExecutor;
import com.vmware.vdcs.storagefabric.api.ProfileConfigInfo;
import com.vmware.vdcs.storagefabric.api.StorageProfileComplianceResult;
import com.vmware.vdcs.storagefabric.api.StorageVirtualMachineService;
import com.vmware.vdcs.task.SimpleTaskActivity;
import com.vmware.vim.binding.pbm.profile.ProfileId;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsphere.vcde.activation.Activation;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import org.springframework.context.support.GenericXmlApplicationContext;

import standin.SpbmStandIn;
import standin.VcenterStandIn;

/**
 * Does the host's part: loads the host's and the parts' context files (vCenter flavour) on the stand-ins, sets up
 * a cluster with a VM, then asks the storage fabric for the VM's storage policies and compliance and runs one small
 * task activity under an activation.
 */
public class VdcsExample {

   /** Resizes a disk of the VM: a task activity of two phases. */
   static class ResizeDiskTask extends SimpleTaskActivity<String> {
      static final ResizeDiskTask PHASES = Phases.of(ResizeDiskTask.class);

      ResizeDiskTask(ManagedObjectReference vm) {
         super(UUID.randomUUID().toString(), UUID.randomUUID().toString(), "com.vmware.vdcs.example.ResizeDisk", vm);
      }

      @Override
      public Phase phaseBegin() {
         // Progress 50 is reported in the first phase; phaseDone only returns the fixed result.
         getLogger().info("Resizing disk 2000 of {0}", getTarget());
         setProgress(50);
         return PHASES.phaseDone();
      }

      public Phase phaseDone() {
         return finish("disk 2000 resized to 40 GB");
      }
   }

   public static void main(String[] args) throws Exception {
      // Try-with-resources closes the context and its beans when main ends or fails.
      try (GenericXmlApplicationContext context = new GenericXmlApplicationContext("classpath:vdcs-host-context.xml",
            "classpath:vdcs-storagefabric-context.xml", "classpath:vdcs-activation-context.xml",
            "classpath:vdcs-vc-task-context.xml")) {
         VcenterStandIn vc = context.getBean(VcenterStandIn.class);
         SpbmStandIn spbm = context.getBean(SpbmStandIn.class);
         ManagedObjectReference goldDs = vc.addDatastore("gold-ds", 2048);
         ManagedObjectReference silverDs = vc.addDatastore("silver-ds", 1024);
         ManagedObjectReference host = vc.addHost("esx-01");
         ManagedObjectReference cluster = vc.addCluster("cluster-01", List.of(host), List.of(goldDs, silverDs));
         ManagedObjectReference vm = vc.addVm("web-01", cluster, host, goldDs);
         // Disk 2000 is on the gold datastore and 2001 on silver. The profiles below attach Gold
         // to the VM and to disk 2000, and Silver to disk 2001.
         vc.addDisk(vm, 2000, goldDs);
         vc.addDisk(vm, 2001, silverDs);
         ProfileId gold = spbm.createProfile("Gold");
         ProfileId silver = spbm.createProfile("Silver");
         spbm.associateVm(vm, false, gold);
         spbm.associateDisk(vm, 2000, false, gold);
         spbm.associateDisk(vm, 2001, true, silver);
         // The VM is addressed as urn:vmomi:VirtualMachine:<moref value>:<server guid>.
         URI vmUri = URI.create("urn:vmomi:VirtualMachine:" + vm.getValue() + ":" + vm.getServerGuid());

         String activationId = UUID.randomUUID().toString();
         // The activation is set on this thread before the storage calls and the submit, so the
         // task activity runs under activationId and its vCenter task can be found by it.
         Activation.set(activationId, UUID.randomUUID().toString());
         StorageVirtualMachineService storage = context.getBean(StorageVirtualMachineService.class);
         ProfileConfigInfo policies = storage.getProfileConfigInfo(vmUri).get();
         System.out.println("Storage policies of web-01: home " + List.of(policies.getProfile()));
         for (ProfileConfigInfo.DeviceProfileInfo device : policies.getDeviceProfile()) {
            // Prints each disk's profiles, marked when the fabric reports the datastore's default
            // policy.
            System.out.println("  disk " + device.getKey() + ": " + List.of(device.getProfile())
                  + (device.isDefaultPolicy() ? " (datastore default)" : ""));
         }
         StorageProfileComplianceResult compliance = storage.checkCompliance(vmUri).get();
         System.out.println("Compliance of web-01: " + compliance.getComplianceStatus());

         String result = context.getBean(SimpleActivityExecutor.class).submit(new ResizeDiskTask(vm)).get();
         // Cleared only after the activity's result is back.
         Activation.set(null, null);
         TaskInfo task = vc.getRecentTasks().stream().filter(t -> activationId.equals(t.getActivationId()))
               .findFirst().orElseThrow();
         System.out.println("Task activity result: " + result);
         System.out.println("vCenter task " + task.getTask().getValue() + " (" + task.getDescriptionId() + "): "
               + task.getState() + ", progress " + task.getProgress() + ", result " + task.getResult());
      }
   }
}
