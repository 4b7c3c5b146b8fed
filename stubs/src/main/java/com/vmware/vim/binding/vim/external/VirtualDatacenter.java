// Replaces the vim binding's external VirtualDatacenter type, used only as a class literal for mo-ref type checks.
package com.vmware.vim.binding.vim.external;

public interface VirtualDatacenter {
}
