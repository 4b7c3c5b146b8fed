// Replaces the vcde ConfigurationService: the host's settings, read by key.
package com.vmware.vcde.configuration;

public interface ConfigurationService {
   long getLong(String key, long defaultValue);

   boolean containsKey(String key);

   int getInt(String key);
}
