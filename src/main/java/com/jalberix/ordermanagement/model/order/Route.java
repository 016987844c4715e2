/*
 * Serializable route data nested in Params, with numeric fields defaulting to 0 and two strings.
 * getR is the only getter that substitutes a value, so callers never see null from it.
 */
package com.jalberix.ordermanagement.model.order;

import java.io.Serializable;

public class Route implements Serializable {
    private long i;
    private long id;
    private double m;
    private String n;
    private long ndt;
    private String r;
    private long t;
    private long vt;

    public long getI() {
        return i;
    }

    public long getId() {
        return id;
    }

    public double getM() {
        return m;
    }

    public String getN() {
        return n;
    }

    public long getNdt() {
        return ndt;
    }

    /**
     * Null reads as "", which lets Order.getRp and OrderConverter.toEntity use the result without
     * a null check.
     */
    public String getR() {
        return r == null ? "" : r;
    }

    public long getT() {
        return t;
    }

    public long getVt() {
        return vt;
    }

    public void setI(long i) {
        this.i = i;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setM(double m) {
        this.m = m;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setNdt(long ndt) {
        this.ndt = ndt;
    }

    public void setR(String r) {
        this.r = r;
    }

    public void setT(long t) {
        this.t = t;
    }

    public void setVt(long vt) {
        this.vt = vt;
    }

}
