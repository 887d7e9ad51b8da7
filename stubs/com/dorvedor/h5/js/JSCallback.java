package com.dorvedor.h5.js;

/**
 * Stand-in for the Live800 chat SDK (not served by a registry): what the chat page tells the app.
 * status: 1, 2 in a chat; 3, 4 with the robot; 5 ended.
 */
public interface JSCallback {
    void changeChatStatus(int status);

    void changeTitle(String title);

    void chatClosed(int status);
}
