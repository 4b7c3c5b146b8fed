// Replaces the pbm binding's ServerObjectRef implementation class.
package com.vmware.vim.binding.impl.pbm;

import com.vmware.vim.binding.pbm.ServerObjectRef;

import java.util.Objects;

public class ServerObjectRefImpl implements ServerObjectRef {
   private static final long serialVersionUID = 1L;

   private String objectType;
   private String key;
   private String serverUuid;

   public ServerObjectRefImpl(String objectType, String key, String serverUuid) {
      this.objectType = objectType;
      this.key = key;
      this.serverUuid = serverUuid;
   }

   @Override
   public String getObjectType() {
      return objectType;
   }

   @Override
   public void setObjectType(String objectType) {
      this.objectType = objectType;
   }

   @Override
   public String getKey() {
      return key;
   }

   @Override
   public void setKey(String key) {
      this.key = key;
   }

   @Override
   public String getServerUuid() {
      return serverUuid;
   }

   @Override
   public void setServerUuid(String serverUuid) {
      this.serverUuid = serverUuid;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof ServerObjectRefImpl)) {
         return false;
      }
      ServerObjectRefImpl other = (ServerObjectRefImpl) o;
      return Objects.equals(objectType, other.objectType) && Objects.equals(key, other.key)
            && Objects.equals(serverUuid, other.serverUuid);
   }

   @Override
   public int hashCode() {
      return Objects.hash(objectType, key, serverUuid);
   }

   @Override
   public String toString() {
      return "ServerObjectRef[objectType=" + objectType + ", key=" + key + ", serverUuid=" + serverUuid + "]";
   }
}
