// Replaces the vim binding's external TagPolicyOption type, used only as a class literal for mo-ref type checks.
package com.vmware.vim.binding.vim.external;

public interface TagPolicyOption {
}
