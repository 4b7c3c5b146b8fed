// Replaces the vcde SSO DomainAliasMapping bean: maps an SSO domain to its alias.
package com.vmware.vcde.common.services.sso.impl;

import java.util.HashMap;
import java.util.Map;

public class DomainAliasMapping {
   private final Map<String, String> aliases;

   public DomainAliasMapping(Map<String, String> aliases) {
      this.aliases = aliases == null ? new HashMap<>() : new HashMap<>(aliases);
   }

   public String getDomainAlias(String domain) {
      return domain == null ? null : aliases.get(domain);
   }
}
