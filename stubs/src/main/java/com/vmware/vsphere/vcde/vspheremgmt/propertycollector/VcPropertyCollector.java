// Replaces the vspheremgmt VcPropertyCollector: passes changes of watched properties of an object to its listeners.
package com.vmware.vsphere.vcde.vspheremgmt.propertycollector;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.VcenterStandIn;

public class VcPropertyCollector {
   private final Map<String, Set<String>> watched;
   private final Map<ManagedObjectReference, Set<ModifyListener>> listeners = new ConcurrentHashMap<>();

   VcPropertyCollector(VcenterStandIn vcenter, Map<String, Set<String>> watched) {
      this.watched = watched;
      vcenter.addPropertyObserver(this::changed);
   }

   public void listenForModifications(ModifyListener listener, ManagedObjectReference obj) {
      listeners.computeIfAbsent(obj, k -> ConcurrentHashMap.newKeySet()).add(listener);
   }

   public void stopListeningForModifications(ModifyListener listener, ManagedObjectReference obj) {
      Set<ModifyListener> set = listeners.get(obj);
      if (set != null) {
         set.remove(listener);
      }
   }

   private void changed(ManagedObjectReference obj, String path, Object value) {
      Set<String> paths = watched.get(obj.getType());
      Set<ModifyListener> set = listeners.get(obj);
      if (paths != null && paths.contains(path) && set != null) {
         for (ModifyListener listener : set) {
            listener.objectModified(obj, path, value, PropertyCollector.Change.Op.assign);
         }
      }
   }
}
