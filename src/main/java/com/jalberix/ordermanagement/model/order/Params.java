/*
 * Serializable holder of an order's secondary fields, nested in Order as p, with an optional Route
 * in r. Strings and the nested route default to null and the two longs to 0. Only getTags replaces
 * a missing value, and OrderConverter copies each of these fields to and from the flat entity.
 */
package com.jalberix.ordermanagement.model.order;

import java.io.Serializable;

public class Params implements Serializable {
    private String a;
    private String aff;
    private String c;
    private String cid;
    private String d;
    private String e;
    private String n;
    /**
     * Primitive, so absence reads as 0; OrderConverter maps a null entity value to 0 here.
     */
    private long ntf;
    private String p;
    private String p2;
    /**
     * May be null; Order.getRp checks for that before reading the route's r.
     */
    private Route r;
    private String t;
    private String tags;
    private String uic;
    private long ut;
    private String v;
    private String w;
    private String z;

    public String getA() {
        return a;
    }

    public String getAff() {
        return aff;
    }

    public String getC() {
        return c;
    }

    public String getCid() {
        return cid;
    }

    public String getD() {
        return d;
    }

    public String getE() {
        return e;
    }

    public String getN() {
        return n;
    }

    public long getNtf() {
        return ntf;
    }

    public String getP() {
        return p;
    }

    public String getP2() {
        return p2;
    }

    public Route getR() {
        return r;
    }

    public String getT() {
        return t;
    }

    // Missing or empty tags are replaced by an empty JSON array.
    public String getTags(){
        // Writes "[]" back into the field, so the first read changes the stored value itself and
        // later serialization of this object carries "[]" instead of null or "". Example: tags =
        // "" becomes "[]" and stays so.
        if (tags == null || tags.isEmpty()){
            tags = "[]";
        }
        return tags;
    };

    public String getUic() {
        return uic;
    }

    public long getUt() {
        return ut;
    }

    public String getV() {
        return v;
    }

    public String getW() {
        return w;
    }

    public String getZ() {
        return z;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setAff(String aff) {
        this.aff = aff;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setD(String d) {
        this.d = d;
    }

    public void setE(String e) {
        this.e = e;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setNtf(long ntf) {
        this.ntf = ntf;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public void setR(Route r) {
        this.r = r;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setUic(String uic) {
        this.uic = uic;
    }

    public void setUt(long ut) {
        this.ut = ut;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setW(String w) {
        this.w = w;
    }

    public void setZ(String z) {
        this.z = z;
    }

}
