// Replaces the pbm binding's ComplianceManager managed object: storage profile compliance checks.
package com.vmware.vim.binding.pbm.compliance;

import com.vmware.vim.binding.pbm.ServerObjectRef;
import com.vmware.vim.vmomi.core.Future;

public interface ComplianceManager {
   void checkRollupCompliance(ServerObjectRef[] entity, Future<RollupComplianceResult[]> cb);
}
