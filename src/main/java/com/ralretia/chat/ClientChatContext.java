/*
 * Client-side chat context that adds no state or behavior to ChatContext.
 */
package com.ralretia.chat;

public class ClientChatContext implements ChatContext {
    
}
