/*
 * Connects a View's chat text field, send button and chat list to a ChatClient. init must run
 * before any listener method, because it looks up the "chattext" and "send" controls and registers
 * this handler and the completion listener; release unregisters them. Pressing Enter in the field
 * is passed to the view as a "chat.send" action. actionPerformed(Object, String, InputEvent)
 * handles send, scroll up and scroll down. Text is offered to the commands processor first and
 * sent as public chat only when the processor declines it.
 */
package com.ralretia.views;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.ralretia.chat.ChatCommandsProcessor;
import com.ralretia.chat.PrivateMessage;
import com.ralretia.chat.PrivateMessageNotAllowedDuringGames;
import com.ralretia.client.ChatClient;
import com.ralretia.client.UserCompletionListener;
import com.ralretia.game.pb.PBGame;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ChatContent;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.ui.controls.VirtualKeyboardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatControlHandler implements ActionListener, TextListener {

    private static final Logger log = LoggerFactory
            .getLogger(ChatControlHandler.class);
    private View view; // The view which will contain the chat
    private ChatClient chat; // The chat client behind the chat
    private TextFieldControl fFreeChat;
    private ButtonControl fSendButton;
    private boolean fLoseFocusOnEnter = true; // should the free chat focus be
                                              // lost when hitting enter
    private ChatCommandsProcessor fCommandsProcessor = new ChatCommandsProcessor();
    /**
     * Registered on the text field in init and given players by setPlayersList, or an empty list
     * by preventPrivateMessages.
     */
    private UserCompletionListener completionListener = new UserCompletionListener();

    public ChatControlHandler(View view, ChatClient chat) {
        super();
        this.view = view;
        this.chat = chat;
    }

    /**
     * Requires init to have run first, since fFreeChat is assigned only there.
     */
    public void release() {
        fFreeChat.removeActionListener(this);
        fFreeChat.removeTextListener(this);
        fFreeChat.removeCompletionListener(completionListener);
    }

    public void init() {
        // The casts require the controls named "chattext" and "send" to be a TextFieldControl and
        // a ButtonControl; any other type throws ClassCastException.
        fFreeChat = (TextFieldControl) view.getControlByName("chattext");
        fFreeChat.addActionListener(this);
        fFreeChat.addTextListener(this);
        fFreeChat.addCompletionListener(completionListener);
        // The field gets focus at start only when no virtual keyboard is present.
        if (!VirtualKeyboardManager.getInstance().hasVirtualKeyboard()) {
            view.setFocus(fFreeChat);
        }

        // The send button
        fSendButton = (ButtonControl) view.getControlByName("send");
    }

    /*
     * Handles the chat commands: send, scroll up and scroll down.
     */
    public void actionPerformed(Object source, String command, InputEvent event) {
        if (command.equals("chat.send") && canSend()) {
            String text = fFreeChat.getText();
            // Sent as ordinary chat with -1 only when the processor returns false; the field is
            // cleared in either case.
            if (!fCommandsProcessor.handle(text, null)) {
                chat.chat(text, -1);
            }
            fFreeChat.setText("");
            if (isLoseFocusOnEnter()) {
                view.setFocus(null);
            }
        } else if (command.equals("chat.up")) {
            // The chat control is looked up by name on each command instead of being cached.
            ChatControl chatControl = (ChatControl) view.getControlByName("chat");
            chatControl.up();
        } else if (command.equals("chat.down")) {
            ChatControl chatControl = (ChatControl) view.getControlByName("chat");
            chatControl.down();
        }
    }

    /*
     * Enter in the chat text control is forwarded to the view as a "chat.send"
     * action.
     */
    public void actionPerformed(ActionEvent event) {
        // All five conditions must hold: the event comes from the chat field, and the field is
        // visible, has sendable text and has focus.
        if (event != null && event.getSource() == fFreeChat && fFreeChat.isVisible() && canSend()
                && fFreeChat.hasFocus()) {
            view.actionPerformed(fSendButton, "chat.send", null);
        }
    }

    /*
     * Enables the send button only when there is some text.
     */
    public void textValueChanged(TextEvent event) {
        // Keeps the send button's enabled state in step with whether the field holds any text.
        if (fFreeChat.getText().length() > 0) {
            fSendButton.setEnabled(true);
        } else {
            fSendButton.setEnabled(false);
        }
    }

    /**
     * Visible field with non-empty text gives true; visible field with null or empty text gives
     * false; a hidden field gives true whatever it holds.
     */
    public boolean canSend() {
        boolean result = false;
        if (fFreeChat.isVisible() && fFreeChat.getText() != null && fFreeChat.getText().length() > 0) {
            result = true;
        } else if (!fFreeChat.isVisible()) {
            result = true;
        }
        return result;
    }

    public boolean isLoseFocusOnEnter() {
        return fLoseFocusOnEnter;
    }

    public void setLoseFocusOnEnter(boolean loseFocusOnEnter) {
        fLoseFocusOnEnter = loseFocusOnEnter;
    }

    public void keyPressed(KeyEvent event) {
        char keyChar = event.getKeyChar();
        int keyCode = event.getKeyCode();
        // A letter, digit, ':' or '/' pressed elsewhere moves focus to the visible chat field.
        // Digits typed on the numpad are excluded, so a numpad '5' leaves focus where it is.
        if (fFreeChat.isVisible() && !fFreeChat.hasFocus()
                && (keyChar == ':' || keyChar == '/' || (Character.isLetterOrDigit(keyChar) && !isNumpad(keyCode)))) {
            view.setFocus(fFreeChat);
        }
    }

    // numpad 0-9 key codes
    private boolean isNumpad(int keyCode) {
        // Compares against the AWT VK_NUMPAD0 to VK_NUMPAD9 codes, so the game event's key codes
        // are expected to use AWT values.
        return (keyCode == java.awt.event.KeyEvent.VK_NUMPAD0 || keyCode == java.awt.event.KeyEvent.VK_NUMPAD1
                || keyCode == java.awt.event.KeyEvent.VK_NUMPAD2 || keyCode == java.awt.event.KeyEvent.VK_NUMPAD3
                || keyCode == java.awt.event.KeyEvent.VK_NUMPAD4 || keyCode == java.awt.event.KeyEvent.VK_NUMPAD5
                || keyCode == java.awt.event.KeyEvent.VK_NUMPAD6 || keyCode == java.awt.event.KeyEvent.VK_NUMPAD7
                || keyCode == java.awt.event.KeyEvent.VK_NUMPAD8 || keyCode == java.awt.event.KeyEvent.VK_NUMPAD9);
    }

    /**
     * Initialize the ChatControl with the specified content.
     * 
     * @param content
     */
    public void setContent(ChatContent content) {
        // Replaces the content of the control named "chat", so init and the view's controls must
        // already exist.
        ChatControl chatControl = (ChatControl) view.getControlByName("chat");
        chatControl.setContent(content);
    }

    /**
     * Provide the list of players so that private messages can be sent.
     * 
     * @param players
     */
    public void setPlayersList(EventList<PBGame.Client> players) {
        completionListener.setPlayers(players);
        // Registers the PrivateMessage command with the same player list used for name completion.
        fCommandsProcessor.add(PrivateMessage.COMMAND, new PrivateMessage(players, chat));
    }

    /**
     * Notify that private messages are not allowed.
     */
    public void preventPrivateMessages() {
        // An empty list leaves completion with no names to offer, and the command registered here
        // goes to the not-allowed handler instead.
        completionListener.setPlayers(new BasicEventList<PBGame.Client>());
        fCommandsProcessor.add(PrivateMessageNotAllowedDuringGames.COMMAND, new PrivateMessageNotAllowedDuringGames(chat));
    }

}
