package com.jalberix.ordermanagement.ui.common;

/**
 * Told when the chat check finds new messages (true) or they were read (false).
 */
public interface CheckListener {
    void onCheckedChanged(boolean isNew);
}
