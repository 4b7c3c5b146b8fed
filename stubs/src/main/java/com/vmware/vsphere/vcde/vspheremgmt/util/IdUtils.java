// Replaces the vspheremgmt IdUtils: managed object URIs of the form urn:vmomi:<Type>:<value>[:<serverGuid>].
package com.vmware.vsphere.vcde.vspheremgmt.util;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Pattern;

public final class IdUtils {
   private static final String PREFIX = "urn:vmomi:";
   private static final Pattern UUID_FORM = Pattern
         .compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

   private IdUtils() {
   }

   public static ManagedObjectReference getMoRef(URI uri) {
      String[] parts = uri == null ? new String[0] : uri.toString().split(":", -1);
      if (parts.length < 4 || parts.length > 5 || !"urn".equalsIgnoreCase(parts[0]) || !"vmomi".equals(parts[1])) {
         throw new IllegalArgumentException("Not a managed object URI (urn:vmomi:<Type>:<value>[:<serverGuid>]): " + uri);
      }
      for (int i = 2; i < parts.length; i++) {
         if (parts[i].isEmpty()) {
            throw new IllegalArgumentException("Not a managed object URI, empty part: " + uri);
         }
      }
      return new ManagedObjectReference(parts[2], parts[3], parts.length == 5 ? parts[4] : null);
   }

   public static URI getRandomMoRefUri(String moType) {
      return URI.create(PREFIX + moType + ":" + UUID.randomUUID() + ":" + UUID.randomUUID());
   }

   public static boolean checkMoRefType(ManagedObjectReference moRef, Class<?> type) {
      return moRef != null && type.getSimpleName().equals(moRef.getType());
   }

   public static String toCisId(ManagedObjectReference moRef) {
      String value = moRef.getValue();
      if (value != null && UUID_FORM.matcher(value).matches()) {
         return value;
      }
      String name = moRef.getType() + ":" + value;
      return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
   }
}
