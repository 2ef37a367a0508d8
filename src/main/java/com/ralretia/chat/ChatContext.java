package com.ralretia.chat;

/**
 * A marker for what a chat command may need to know about where it was typed.
 */
public interface ChatContext {

}
