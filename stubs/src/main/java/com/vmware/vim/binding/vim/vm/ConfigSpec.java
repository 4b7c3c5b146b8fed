// Replaces the vim binding's VirtualMachine ConfigSpec data object: a VM's configuration to create or change.
package com.vmware.vim.binding.vim.vm;

import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;

import java.io.Serializable;

public interface ConfigSpec extends Serializable {
   String getName();

   void setName(String name);

   String getVersion();

   void setVersion(String version);

   String getGuestId();

   void setGuestId(String guestId);

   Integer getNumCPUs();

   void setNumCPUs(Integer numCPUs);

   Integer getNumCoresPerSocket();

   void setNumCoresPerSocket(Integer numCoresPerSocket);

   Long getMemoryMB();

   void setMemoryMB(Long memoryMB);

   Boolean getNestedHVEnabled();

   void setNestedHVEnabled(Boolean nestedHVEnabled);

   OptionValue[] getExtraConfig();

   void setExtraConfig(OptionValue[] extraConfig);

   FileInfo getFiles();

   void setFiles(FileInfo files);

   VirtualDeviceSpec[] getDeviceChange();

   void setDeviceChange(VirtualDeviceSpec[] deviceChange);
}
