package com.jalberix.ordermanagement.ui.common;

/**
 * A hosted fragment that refreshes itself when its host asks it to.
 */
public interface ActionCallback {
    void onAction();
}
