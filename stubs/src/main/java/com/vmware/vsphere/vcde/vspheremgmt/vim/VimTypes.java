// Replaces the vcde VimTypes constants: managed object type names.
package com.vmware.vsphere.vcde.vspheremgmt.vim;

public class VimTypes {
   public static final String TASK = "Task";
}
