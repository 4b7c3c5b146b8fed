// Replaces the vim binding's VirtualMachine ConfigOption data object (only a parameter type here).
package com.vmware.vim.binding.vim.vm;

import java.io.Serializable;

public class ConfigOption implements Serializable {
   private static final long serialVersionUID = 1L;
}
