/*
 * Serializable value pairing a mode string with a since timestamp; equality and hashing use both
 * fields, and the hash folds the long's high and low 32 bits together as Long.hashCode does.
 */
package com.jalberix.wiatag.core.model;

import java.io.Serializable;

public class UserModeEntity implements Serializable {

    private String mode;
    private long since;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserModeEntity that = (UserModeEntity) o;

        if (since != that.since) return false;
        return mode.equals(that.mode);

    }

    @Override
    public int hashCode() {
        int result = mode.hashCode();
        result = 31 * result + (int) (since ^ (since >>> 32));
        return result;
    }
}
