/*
 * Resolves, after the bean is constructed, the WSDL type names of the SPBM ProfileManager and
 * ComplianceManager bindings from the VMODL type map. It publishes them in static fields next to
 * fixed moref values, so callers can build managed object references for both managers.
 */
package com.vmware.vdcs.storagefabric.impl;

import com.vmware.vim.binding.pbm.compliance.ComplianceManager;
import com.vmware.vim.binding.pbm.profile.ProfileManager;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Spring creates the vmodlContext bean before this one, so the type map lookups in init() run
 * after it.
 */
@Service("storageProfileService")
@DependsOn("vmodlContext")
public class StorageProfileService {

   public static final String PROFILE_MANAGER_MOREF_VALUE = "ProfileManager"; 

   public static final String COMPLIANCE_MANAGER_MOREF_VALUE = "complianceManager";

   /**
    * Both type fields stay null until init() runs, so read them only after this bean is
    * initialized.
    */
   public static String PROFILE_MANAGER_MOREF_TYPE;

   public static String COMPLIANCE_MANAGER_MOREF_TYPE;
   
   @PostConstruct
   public void init() {

      PROFILE_MANAGER_MOREF_TYPE =
         VmodlTypeMap.Factory.getTypeMap().getVmodlType(ProfileManager.class).getWsdlName();

      COMPLIANCE_MANAGER_MOREF_TYPE =
         VmodlTypeMap.Factory.getTypeMap().getVmodlType(ComplianceManager.class).getWsdlName();
   }
}
