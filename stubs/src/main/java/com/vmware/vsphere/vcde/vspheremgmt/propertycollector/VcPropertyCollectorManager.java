// Replaces the vspheremgmt VcPropertyCollectorManager: the watched properties and a collector per vCenter, here the stand-in.
package com.vmware.vsphere.vcde.vspheremgmt.propertycollector;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.VcenterStandIn;

public class VcPropertyCollectorManager {
   private final VcenterStandIn vcenter;
   private final Map<String, Set<String>> watched = new ConcurrentHashMap<>();
   private final Map<String, VcPropertyCollector> collectors = new ConcurrentHashMap<>();

   public VcPropertyCollectorManager(VcenterStandIn vcenter) {
      this.vcenter = vcenter;
   }

   /** Watches the properties on every object of the managed type. */
   public void registerProperties(Class<?> managedType, String... propertyPaths) {
      watched.computeIfAbsent(managedType.getSimpleName(), k -> ConcurrentHashMap.newKeySet())
            .addAll(Set.of(propertyPaths));
   }

   public VcPropertyCollector getOrCreateVcPropertyCollector(String serverGuid) {
      if (serverGuid != null && !serverGuid.equals(vcenter.getServerGuid())) {
         throw new IllegalArgumentException("No session to vCenter " + serverGuid);
      }
      return collectors.computeIfAbsent(vcenter.getServerGuid(), guid -> new VcPropertyCollector(vcenter, watched));
   }
}
