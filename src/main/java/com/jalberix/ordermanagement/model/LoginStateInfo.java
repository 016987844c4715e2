/*
 * Immutable, serializable record of a unit id, a time value and the isWiatagStarted flag, all set
 * once in the constructor and read back through getters.
 */
package com.jalberix.ordermanagement.model;

import java.io.Serializable;

public class LoginStateInfo implements Serializable {

    private final String unitId;
    private final long lastTime;
    private final boolean isWiatagStarted;

    public LoginStateInfo(final String unitId, final long lastTime, final boolean isWiatagStarted) {
        this.unitId = unitId;
        this.lastTime = lastTime;
        this.isWiatagStarted = isWiatagStarted;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isWiatagStarted() {
        return isWiatagStarted;
    }
}
