/*
 * Serializable value object for one order: plain getters and setters over short-named fields, a
 * nested Params object that may carry a Route, and two flag constants. The only derived getter is
 * getRp, which falls back from the order's own rp to the r value of the route inside p.
 * OrderConverter relies on getRp when it writes entities. No setter validates or defaults its
 * input, so any non-primitive field may be null.
 */
package com.jalberix.ordermanagement.model.order;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;

public final class Order implements Serializable {
    /**
     * 512 and 256 are distinct single bits (1 << 9 and 1 << 8), so both can be tested in one
     * integer value with a bitwise AND without overlapping.
     */
    public static final int FLAG_ORDER_CONFIRMED = 512;
    public static final int FLAG_ORDER_REJECTED = 256;
    /**
     * Has no members; it is created once in the static initializer below.
     */
    public static final Companion Companion;
    private LinkedHashMap<String, String> cf;
    private long f;
    /**
     * Starts at 0 but is boxed, so a setter can store null; OrderConverter.toEntity writes 0 in
     * that case.
     */
    private Integer fileCount = 0;
    private long id;
    private boolean isMissed;
    private String n;
    private Params p;
    private String r;
    private String rp;
    private int s;
    private long sf;
    private long st;
    private String tf;
    private String trt;
    private String tt;
    private String u;
    private float x;
    private float y;

    public final LinkedHashMap<String, String> getCf() {
        return this.cf;
    }

    public final long getF() {
        return this.f;
    }

    public final Integer getFileCount() {
        return this.fileCount;
    }

    public final long getId() {
        return this.id;
    }

    public final String getN() {
        return this.n;
    }

    public final Params getP() {
        return this.p;
    }

    public final String getR() {
        return this.r;
    }

    // Uses rp when set, otherwise the r value of the route in the params.
    public final String getRp() {
        Route route;
        String remark;
        String title = "";
        // Both p and its route must be non-null before the route's r is read; Route.getR itself
        // never returns null, so remark ends up as a string or "".
        if ((this.p != null ? this.p.getR() : null) != null) {
            Params params = this.p;
            route = params.getR();
            remark = route.getR();
        } else {
            remark = title;
        }
        // TextUtils.isEmpty treats null and "" the same, so an empty rp still falls back: rp = ""
        // with route r = "abc" yields "abc", rp = "xyz" yields "xyz" whatever the route holds, and
        // no rp with no params yields "".
        if (!TextUtils.isEmpty(this.rp)) {
            title = this.rp;
        } else {
            title = remark;
        }
        return title;
    }

    public final int getS() {
        return this.s;
    }

    public final long getSf() {
        return this.sf;
    }

    public final long getSt() {
        return this.st;
    }

    public final String getTf() {
        return this.tf;
    }

    public final String getTrt() {
        return this.trt;
    }

    public final String getTt() {
        return this.tt;
    }

    public final String getU() {
        return this.u;
    }

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    public final boolean isMissed() {
        return this.isMissed;
    }

    /**
     * Stores the given map reference as is, so later changes to the caller's map show through
     * getCf.
     */
    public final void setCf(LinkedHashMap<String, String> cf) {
        this.cf = cf;
    }

    public final void setF(long f) {
        this.f = f;
    }

    public final void setFileCount(Integer fileCount) {
        this.fileCount = fileCount;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setMissed(boolean isMissed) {
        this.isMissed = isMissed;
    }

    public final void setN(String n) {
        this.n = n;
    }

    public final void setP(Params p) {
        this.p = p;
    }

    public final void setR(String r) {
        this.r = r;
    }

    public final void setRp(String rp) {
        this.rp = rp;
    }

    public final void setS(int s) {
        this.s = s;
    }

    public final void setSf(long sf) {
        this.sf = sf;
    }

    public final void setSt(long st) {
        this.st = st;
    }

    public final void setTf(String tf) {
        this.tf = tf;
    }

    public final void setTrt(String trt) {
        this.trt = trt;
    }

    public final void setTt(String tt) {
        this.tt = tt;
    }

    public final void setU(String u) {
        this.u = u;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final void setY(float y) {
        this.y = y;
    }

    static {
        Companion = new Companion();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
