/*
 * Localizable message keys for the storage fabric: each constant forwards bundle-key lookup,
 * default-text building and localizable-message building to its own MessageKeysUtil, bound to the
 * "vdcs-storagefabric" bundle.
 */
package com.vmware.vdcs.storagefabric;

import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vcde.localization.BaseMessageKeys;
import com.vmware.vcde.localization.MessageKeysUtil;

public enum MessageKeys implements BaseMessageKeys {
    general_placement,
    generic_drs_error,
    object_not_found,
    storage_vmotion_incompatible_datastore,
    insufficient_storagespace,
    datastore_not_found,
    invalid_state;

    /**
     * One helper per constant, built from the constant itself, and the three methods below pass
     * their arguments to it unchanged.
     */
    private final MessageKeysUtil util = new MessageKeysUtil(this, "vdcs-storagefabric");

    @Override
    public String getBundleKey() {
        return util.getBundleKey();
    }

    @Override
    public String getDefault(Object... arguments) {
        return util.getDefault(arguments);
    }

    @Override
    public LocalizableMessage getLocalizable(Object... arguments) {
        return util.getLocalizable(arguments);
    }
}
