package com.ralretia.chat;

/**
 * Handles one chat command, such as "/pm".
 */
public interface CommandProcessor {

    /**
     * @param command the whole chat line
     * @return true if the line was consumed
     */
    boolean process(String command, ChatContext ctx);
}
