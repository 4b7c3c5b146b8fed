// Replaces the vAPI runtime's ExecutionContext: immutable application data plus a security context.
package com.vmware.vapi.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExecutionContext {
   private final ApplicationData applicationData;
   private final SecurityContext securityContext;

   public ExecutionContext(ApplicationData applicationData, SecurityContext securityContext) {
      this.applicationData = applicationData;
      this.securityContext = securityContext;
   }

   public ApplicationData retrieveApplicationData() {
      return applicationData;
   }

   public SecurityContext retrieveSecurityContext() {
      return securityContext;
   }

   public interface SecurityContext {
   }

   public static class ApplicationData {
      private final Map<String, String> properties;

      public ApplicationData(Map<String, String> properties) {
         this.properties = properties == null
               ? Collections.<String, String> emptyMap()
               : Collections.unmodifiableMap(new HashMap<>(properties));
      }

      public String getProperty(String key) {
         return properties.get(key);
      }

      public Map<String, String> getAllProperties() {
         return properties;
      }
   }
}
