/*
 * Unit record with position, name, driver, reject reasons and visible fields, plus a few derived
 * getters. Position holds raw x, y and course values. getPos turns them into a LatLng and
 * getCourse reads the course, and both fall back when no position is set. The two list setters
 * ignore null, so an existing list is kept.
 */
package com.jalberix.ordermanagement.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public class UnitEntity implements Serializable {
    private long id;
    private Position pos;
    private String nm;
    private List<String> rejectReasons;
    private boolean isSignatureNeeded;
    private int error;
    private long resourceId;
    private long driverId;
    private String driverName;
    private String uri;
    private String uid;
    private String unitPassword;
    private Properties prp;
    private List<String> visibleFields;

    /**
     * Returns 0 when no position is set.
     */
    public float getCourse() {
        if( pos != null )
        {
            return pos.getC();
        }
        return 0;
    }

    public long getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public int getError(){ return error; }

    public long getId() {
        return id;
    }

    public boolean getIsSignatureNeeded() {
        return isSignatureNeeded;
    }

    public String getNm() {
        return nm;
    }

    public LatLng getPos() {
        if( pos != null )
        {
            // y is used as latitude and x as longitude, so x 27.5 and y 53.9 give LatLng(53.9,
            // 27.5). Without a position the method returns null.
            return new LatLng(pos.getY(), pos.getX());
        }
        return null;
    }

    public Properties getPrp() {
        return prp;
    }

    public List<String> getRejectReasons() {
        return rejectReasons;
    }

    public long getResourceId() {
        return resourceId;
    }

    public String getUnitId() {
        return uid;
    }

    public String getUnitPassword() {
        return unitPassword;
    }

    /**
     * Appends the value as the b query parameter, so uri "img/unit" with value 64 gives
     * "img/unit?b=64".
     */
    public String getUrl(int value) {
        return uri + "?b=" + value;
    }

    public List<String> getVisibleFields() {
        return visibleFields;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setIsSignatureNeeded(boolean isSignatureNeeded) {
        this.isSignatureNeeded = isSignatureNeeded;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public void setPosition(Position pos) {
        this.pos = pos;
    }

    public void setRejectReasons(List<String> rejectReasons) {
        // A null list is ignored, which keeps the current value rather than clearing it.
        if( rejectReasons != null ) {
            this.rejectReasons = rejectReasons;
        }
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnitPassword(String unitPassword) {
        this.unitPassword = unitPassword;
    }

    public void setVisibleFields(List<String> visibleFields) {
        // Like setRejectReasons, null leaves the previous list in place.
        if( visibleFields != null ) {
            this.visibleFields = visibleFields;
        }
    }

    public static class Position implements Serializable
    {
        private double x;
        private double y;
        // Course, read from the "c" key
        private float c;

        public float getC() {
            return c;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public void setX(double x) {
            this.x = x;
        }

        public void setY(double y) {
            this.y = y;
        }
    };

    public static class Properties
    {
        public int img_rot;
    };
}
