// Replaces the vim binding's ConfigSpec implementation class.
package com.vmware.vim.binding.impl.vim.vm;

import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.FileInfo;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;

import java.util.Arrays;

/**
 * Carries only ten settings, while the vSphere VirtualMachineConfigSpec also has many others, such
 * as annotation and CPU and memory allocation, which this stub cannot set.
 */
public class ConfigSpecImpl implements ConfigSpec {
   private static final long serialVersionUID = 1L;

   private String name;
   private String version;
   private String guestId;
   private Integer numCPUs;
   private Integer numCoresPerSocket;
   private Long memoryMB;
   private Boolean nestedHVEnabled;
   private OptionValue[] extraConfig;
   private FileInfo files;
   private VirtualDeviceSpec[] deviceChange;

   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }

   @Override
   public String getVersion() {
      return version;
   }

   @Override
   public void setVersion(String version) {
      this.version = version;
   }

   @Override
   public String getGuestId() {
      return guestId;
   }

   @Override
   public void setGuestId(String guestId) {
      this.guestId = guestId;
   }

   @Override
   public Integer getNumCPUs() {
      return numCPUs;
   }

   @Override
   public void setNumCPUs(Integer numCPUs) {
      this.numCPUs = numCPUs;
   }

   @Override
   public Integer getNumCoresPerSocket() {
      return numCoresPerSocket;
   }

   @Override
   public void setNumCoresPerSocket(Integer numCoresPerSocket) {
      this.numCoresPerSocket = numCoresPerSocket;
   }

   @Override
   public Long getMemoryMB() {
      return memoryMB;
   }

   @Override
   public void setMemoryMB(Long memoryMB) {
      this.memoryMB = memoryMB;
   }

   @Override
   public Boolean getNestedHVEnabled() {
      return nestedHVEnabled;
   }

   @Override
   public void setNestedHVEnabled(Boolean nestedHVEnabled) {
      this.nestedHVEnabled = nestedHVEnabled;
   }

   @Override
   public OptionValue[] getExtraConfig() {
      return extraConfig;
   }

   @Override
   public void setExtraConfig(OptionValue[] extraConfig) {
      this.extraConfig = extraConfig;
   }

   @Override
   public FileInfo getFiles() {
      return files;
   }

   @Override
   public void setFiles(FileInfo files) {
      this.files = files;
   }

   @Override
   public VirtualDeviceSpec[] getDeviceChange() {
      return deviceChange;
   }

   @Override
   public void setDeviceChange(VirtualDeviceSpec[] deviceChange) {
      this.deviceChange = deviceChange;
   }

   @Override
   public String toString() {
      return "ConfigSpec[name=" + name + ", version=" + version + ", guestId=" + guestId + ", numCPUs=" + numCPUs
            + ", numCoresPerSocket=" + numCoresPerSocket + ", memoryMB=" + memoryMB + ", nestedHVEnabled="
            + nestedHVEnabled + ", extraConfig=" + Arrays.toString(extraConfig) + ", files=" + files
            + ", deviceChange=" + Arrays.toString(deviceChange) + "]";
   }
}
