package com.jalberix.ordermanagement.ui.common;

/**
 * A fragment with a selection of its own; while it reports one, back is consumed by it.
 */
public interface Selectable {
    /**
     * True means back was handled here and goes no further.
     */
    boolean isSelected();
}
