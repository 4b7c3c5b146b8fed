// Replaces the vAPI security PrincipalId: a user name within an SSO domain.
package com.vmware.vapi.security;

public class PrincipalId {
   private final String name;
   private final String domain;

   public PrincipalId(String name, String domain) {
      this.name = name;
      this.domain = domain;
   }

   public String getName() {
      return name;
   }

   public String getDomain() {
      return domain;
   }
}
