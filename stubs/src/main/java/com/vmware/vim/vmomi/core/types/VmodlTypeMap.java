// Replaces the vmomi VmodlTypeMap: a binding type's wsdl name is its simple name; the map exists once a VmodlContext does.
package com.vmware.vim.vmomi.core.types;

public class VmodlTypeMap {
   VmodlTypeMap() {
   }

   public VmodlType getVmodlType(Class<?> type) {
      return new VmodlType(type.getSimpleName());
   }

   public static class Factory {
      private static volatile VmodlTypeMap typeMap;

      public static VmodlTypeMap getTypeMap() {
         VmodlTypeMap map = typeMap;
         if (map == null) {
            throw new IllegalStateException("The vmodl type map is not installed; create the vmodlContext bean first");
         }
         return map;
      }

      static void install(VmodlTypeMap map) {
         typeMap = map;
      }
   }
}
