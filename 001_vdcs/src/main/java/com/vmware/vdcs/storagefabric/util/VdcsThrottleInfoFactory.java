/*
 * Builds throttle settings for SPBM activities. Each ThrottleGroup constant pairs an activity name
 * with a configuration key and a default limit. get() turns a group into a
 * SimpleActivity.ThrottleInfo, using the configured value when the key exists and the default
 * otherwise.
 */
package com.vmware.vdcs.storagefabric.util;

import com.vmware.vcde.configuration.ConfigurationService;
import com.vmware.vcloud.activity.toolkit.simple.SimpleActivity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VdcsThrottleInfoFactory {

    @Autowired
    private ConfigurationService configurationService;

    private static final String SPBM_COMPLIANCE_CONFIG_KEY =
        "storagefabric.compliance.throttle.count";

    private static final String SPBM_PROFILE_CONFIG_KEY =
            "storagefabric.profile.throttle.count";

    private static final String SPBM_VM_PROFILE_CONFIG_KEY =
            "storagefabric.vm.profile.throttle.count";
    
    /**
     * All three groups fall back to this limit when their configuration key is absent.
     */
    private static final int DEFAULT_THROTTLE_COUNT = 5;

    public enum ThrottleGroup {

        SPBM_CHECK_COMPLIANCE("PopulateComplianceResultActivity",
                SPBM_COMPLIANCE_CONFIG_KEY, DEFAULT_THROTTLE_COUNT),

        SPBM_CHECK_PROFILE("QueryStorageProfileActivity", 
                SPBM_PROFILE_CONFIG_KEY, DEFAULT_THROTTLE_COUNT),

        SPBM_CHECK_VM_PROFILE(" QueryVmProfileInfoActivity",
                SPBM_VM_PROFILE_CONFIG_KEY, DEFAULT_THROTTLE_COUNT);

        private final String name;

        private final String configKey;

        private final int defaultValue;

        ThrottleGroup(String name, String configKey, int defaultValue) {
            this.name = name;
            this.configKey = configKey;
            this.defaultValue = defaultValue;
        }

        public String getName() {
            return name;
        }

        public String getConfigKey() {
            return configKey;
        }

        public int getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Example: with storagefabric.compliance.throttle.count set to 10, get(SPBM_CHECK_COMPLIANCE)
     * returns a ThrottleInfo named PopulateComplianceResultActivity with limit 10; if the key is
     * absent, the limit is 5.
     */
    public SimpleActivity.ThrottleInfo get(ThrottleGroup throttleGroup) {

        String configParam = throttleGroup.getConfigKey();
        int throttleMax = throttleGroup.getDefaultValue();

        // getInt is called only after containsKey confirms that the key exists, so a present key
        // overrides the group default.
        if (configurationService.containsKey(throttleGroup.getConfigKey())) {
            throttleMax = configurationService.getInt(configParam);
        }

        return new SimpleActivity.ThrottleInfo(throttleGroup.getName(), throttleMax);
    }
}
