package com.ralretia.views;

import com.ralretia.ui.controls.ChatContent;
import com.ralretia.ui.controls.ChatControl;

/**
 * Singleton holding the chat content shared by chat controls.
 *
 */
public class ChatContentStore {
    private static final int MAXSIZE = 100;
    /**
     * Created eagerly at class load, so every chat control and handler shares this one
     * ChatContent.
     */
    private static ChatContentStore instance = new ChatContentStore();
    private ChatContent content;
    
    private ChatContentStore() {
        content = new ChatContent(MAXSIZE);
    }
    
    public static ChatContentStore getInstance() {
        return instance;
    }
    
    /**
     * Init the specified chat control with the content of this chat store
     * @param ctl
     */
    public void init(ChatControl ctl) {
        ctl.setContent(content);
    }
    
    /**
     * Connect the handler to our chat content
     * @param handler
     */
    public void init(ChatControlHandler handler) {
        handler.setContent(content);
    }
}
