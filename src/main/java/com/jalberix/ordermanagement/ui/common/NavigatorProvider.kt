package com.jalberix.ordermanagement.ui.common

import com.jalberix.ordermanagement.ui.HomeNavigator

/**
 * Implemented by the home activity: gives its fragments the navigator that shows and closes the
 * order info, chat and map panels.
 */
interface NavigatorProvider {
    val navigator: HomeNavigator
}
