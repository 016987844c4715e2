package com.jalberix.wiatag.core.protocol;

/**
 * Receives the text commands the server pushes over an open connection.
 */
public interface ServerCommandHandler {
    /**
     * One command per call, given as its text.
     */
    void handleCommand(String command);
}
