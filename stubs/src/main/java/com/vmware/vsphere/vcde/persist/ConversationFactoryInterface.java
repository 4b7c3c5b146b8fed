// Replaces the vcde ConversationFactoryInterface bean: opens read-only and writable Conversations.
package com.vmware.vsphere.vcde.persist;

public interface ConversationFactoryInterface {
   Conversation readOnlyConversation();

   Conversation writableConversation();
}
