// Replaces the vspheremgmt PmemUtil: tells whether a device's storage profiles name the persistent-memory profile.
package com.vmware.vsphere.vcde.vspheremgmt.util;

import com.vmware.vim.binding.vim.vm.DefinedProfileSpec;
import com.vmware.vim.binding.vim.vm.ProfileSpec;

public final class PmemUtil {
   public static final String PMEM_PROFILE_ID = "host-local-pmem-default";

   private PmemUtil() {
   }

   public static boolean isPmemProfile(ProfileSpec[] profiles) {
      if (profiles != null) {
         for (ProfileSpec profile : profiles) {
            if (profile instanceof DefinedProfileSpec
                  && PMEM_PROFILE_ID.equals(((DefinedProfileSpec) profile).getProfileId())) {
               return true;
            }
         }
      }
      return false;
   }
}
