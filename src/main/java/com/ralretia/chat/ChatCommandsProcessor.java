/*
 * Keeps a case-insensitive table of command processors and hands each chat line to the one named
 * by its leading "/word".
 */
package com.ralretia.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes chat lines of the form "/command ..." to the processor added for that command.
 */
public class ChatCommandsProcessor {

    /**
     * Leading spaces are allowed, and the name is the run of word characters after the slash: "
     * /PM bob hi" gives "PM".
     */
    private static final Pattern COMMAND = Pattern.compile("^\\s*/(\\w+)");

    private final Map<String, CommandProcessor> fProcessors = new ConcurrentHashMap<String, CommandProcessor>();

    /**
     * A later processor for the same command replaces the earlier one.
     */
    public void add(String command, CommandProcessor processor) {
        // Names are lowercased here and again at lookup, so "/Pm" and "/pm" reach the same
        // processor.
        fProcessors.put(command.toLowerCase(), processor);
    }

    /**
     * @return true if the text is a command that its processor consumed
     */
    public boolean handle(String text, ChatContext ctx) {
        Matcher m = COMMAND.matcher(text);
        if (!m.find()) {
            return false;
        }
        CommandProcessor p = fProcessors.get(m.group(1).toLowerCase());
        // An unknown command returns false, just like a line that is not a command.
        return p != null && p.process(text, ctx);
    }
}
