// Replaces the pbm binding's ProfileManager managed object: profile associations and contents.
package com.vmware.vim.binding.pbm.profile;

import com.vmware.vim.binding.pbm.ServerObjectRef;
import com.vmware.vim.vmomi.core.Future;

public interface ProfileManager {
   void queryAssociatedProfiles(ServerObjectRef[] entities, Future<QueryProfileResult[]> cb);

   void retrieveContent(ProfileId[] profileIds, Future<Profile[]> cb);
}
