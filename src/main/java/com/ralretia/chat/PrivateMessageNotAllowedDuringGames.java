/*
 * Refuses the pm command: any input only reports the pm.notDuringGames chat error and returns
 * true, so the command counts as handled and goes no further.
 */
package com.ralretia.chat;

import com.ralretia.client.ChatClient;

public class PrivateMessageNotAllowedDuringGames implements CommandProcessor {

    private ChatClient fChatClient;
    
    public static final String COMMAND = "pm";

    public PrivateMessageNotAllowedDuringGames(ChatClient chatClient) {
        fChatClient = chatClient;
    }
    
    public boolean process(String command, ChatContext context) {
        fChatClient.getController().chatError("pm.notDuringGames", null);
        return true;
    }

}
