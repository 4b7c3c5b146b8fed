package com.vmware.vdcs.task.impl;

import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vcde.localization.BaseMessageKeys;
import com.vmware.vcde.localization.MessageKeysUtil;
import com.vmware.vcde.util.ExceptionConverter;

/**
 * Message keys for the "vsphere-task-lib" bundle. Each constant hands every lookup to its own
 * `MessageKeysUtil`, which is built from the constant and that bundle name.
 */
public enum MessageKeys implements BaseMessageKeys {
    task_failed_due_to_restart,
    ;

    private final MessageKeysUtil util = new MessageKeysUtil(this,
            "vsphere-task-lib");

    @Override
    public String getBundleKey() {
        return util.getBundleKey();
    }

    @Override
    public String getDefault(Object... args) {
        return util.getDefault(args);
    }

    @Override
    public LocalizableMessage getLocalizable(Object... args) {
        return util.getLocalizable(args);
    }

    /**
     * Builds the vAPI message first, then converts it to the vim binding type for callers that
     * need vim faults.
     */
    public com.vmware.vim.binding.vmodl.LocalizableMessage getVimLocalizableMessage(Object... args) {
        return ExceptionConverter.convertVApiLocalizableMessageToVimLocalizableMessage(getLocalizable(args));
    }

}
