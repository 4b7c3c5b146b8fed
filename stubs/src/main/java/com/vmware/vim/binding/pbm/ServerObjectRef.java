// Replaces the pbm binding's ServerObjectRef data object: an object SPBM knows, by type and key.
package com.vmware.vim.binding.pbm;

import java.io.Serializable;

public interface ServerObjectRef extends Serializable {
   /**
    * Only three object types here; the pbm API defines more, such as virtualMachineAndDisks.
    */
   enum ObjectType {
      virtualMachine, virtualDiskId, datastore
   }

   String getObjectType();

   void setObjectType(String objectType);

   String getKey();

   void setKey(String key);

   String getServerUuid();

   void setServerUuid(String serverUuid);
}
