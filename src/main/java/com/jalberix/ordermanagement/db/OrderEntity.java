/*
 * Holds one order, with its pickup, route and custom-field data, as a value object. The
 * constructor takes every field, rejects null for thirteen string parameters and stores the rest
 * as given. Every field has a getter, and only flag and statusFlag have setters. equals, hashCode
 * and toString each cover all fields in the same order, so two instances are equal only when every
 * field matches; OrderEntityDao's methods take and return whole objects of this type.
 */
package com.jalberix.ordermanagement.db;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Declared final, so the instanceof test in equals can never meet a subclass that compares
 * differently.
 */
public final class OrderEntity {

    /**
     * Not final, yet only the constructor assigns it here; equals and hashCode both start with it.
     */
    private long orderId;

    /**
     * Not null-checked by the constructor, so it may be null; equals and hashCode treat null as an
     * ordinary value.
     */
    private final String orderName;

    private final String encodedPath;

    /**
     * Changed through setFlag; because equals and hashCode read it, changing it changes the
     * object's hash.
     */
    private long flag;

    private final float x;

    private final float y;

    private final int status;

    /**
     * Changed through setStatusFlag, with the same effect on equals and hashCode as flag.
     */
    private long statusFlag;

    private final long statusTime;

    private final int filesCount;

    /**
     * First of the thirteen strings the constructor rejects when null; hashCode still guards it
     * for null like every other reference field.
     */
    private final String timeFrom;

    private final String timeTo;

    private final String timeRangeText;

    private final String reference;

    private final String user;

    private final String password;

    private final String pickupZone;

    private final String pickupAffiliate;

    private final String pickupClientId;

    private final String pickupUic;

    /**
     * Boxed, so unlike the primitive pickupUnloadingTime it may be null; in equals, two nulls
     * compare as equal.
     */
    private final Long pickupNotifyTime;

    private final String pickupTags;

    private final String pickupName;

    private final String pickupPhone;

    private final String pickupPhone2;

    private final String pickupAddress;

    private final String pickupVolume;

    private final String pickupCost;

    private final long pickupUnloadingTime;

    private final String pickupDescription;

    private final String pickupEndText;

    private final String pickupTimeText;

    /**
     * This and the other boxed route fields are never null-checked, so any of them may be null.
     */
    private final Long routeId;

    private final Long routeIndex;

    private final Double routeMileage;

    private final Long routeTime;

    private final Long routeVisitTime;

    private final String routeName;

    private final Long routeNotifyTime;

    private final String routeReference;

    /**
     * Kept by reference, so later changes to the passed map show up in getCustomFields, equals and
     * hashCode.
     */
    private final LinkedHashMap<String, String> customFields;

    /**
     * Takes every field in declaration order. The null checks run before any assignment, so a null
     * in a checked parameter aborts construction. The other reference parameters, such as
     * orderName, pickupName and the route values, are stored even when null.
     */
    public OrderEntity(long orderId,
                       String orderName,
                       String encodedPath,
                       long flag,
                       float x,
                       float y,
                       int status,
                       long statusFlag,
                       long statusTime,
                       int filesCount,
                       String timeFrom,
                       String timeTo,
                       String timeRangeText,
                       String reference,
                       String user,
                       String password,
                       String pickupZone,
                       String pickupAffiliate,
                       String pickupClientId,
                       String pickupUic,
                       Long pickupNotifyTime,
                       String pickupTags,
                       String pickupName,
                       String pickupPhone,
                       String pickupPhone2,
                       String pickupAddress,
                       String pickupVolume,
                       String pickupCost,
                       long pickupUnloadingTime,
                       String pickupDescription,
                       String pickupEndText,
                       String pickupTimeText,
                       Long routeId,
                       Long routeIndex,
                       Double routeMileage,
                       Long routeTime,
                       Long routeVisitTime,
                       String routeName,
                       Long routeNotifyTime,
                       String routeReference,
                       LinkedHashMap<String, String> customFields) {
        // Each check throws when its argument is null, naming the short label passed as the second
        // argument; toString prints these fields under the same labels.
        Intrinsics.checkParameterIsNotNull(timeFrom, "tf");
        Intrinsics.checkParameterIsNotNull(timeTo, "tt");
        Intrinsics.checkParameterIsNotNull(timeRangeText, "trt");
        Intrinsics.checkParameterIsNotNull(reference, "r");
        Intrinsics.checkParameterIsNotNull(user, "u");
        Intrinsics.checkParameterIsNotNull(password, "pw");
        Intrinsics.checkParameterIsNotNull(pickupZone, "pz");
        Intrinsics.checkParameterIsNotNull(pickupAffiliate, "paff");
        Intrinsics.checkParameterIsNotNull(pickupClientId, "pcid");
        Intrinsics.checkParameterIsNotNull(pickupUic, "puic");
        Intrinsics.checkParameterIsNotNull(pickupTags, "ptags");
        Intrinsics.checkParameterIsNotNull(pickupEndText, "p_e");
        Intrinsics.checkParameterIsNotNull(pickupTimeText, "p_t");

        // Plain assignments: nothing is copied, trimmed or validated beyond the checks above.
        this.orderId = orderId;
        this.orderName = orderName;
        this.encodedPath = encodedPath;
        this.flag = flag;
        this.x = x;
        this.y = y;
        this.status = status;
        this.statusFlag = statusFlag;
        this.statusTime = statusTime;
        this.filesCount = filesCount;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.timeRangeText = timeRangeText;
        this.reference = reference;
        this.user = user;
        this.password = password;
        this.pickupZone = pickupZone;
        this.pickupAffiliate = pickupAffiliate;
        this.pickupClientId = pickupClientId;
        this.pickupUic = pickupUic;
        this.pickupNotifyTime = pickupNotifyTime;
        this.pickupTags = pickupTags;
        this.pickupName = pickupName;
        this.pickupPhone = pickupPhone;
        this.pickupPhone2 = pickupPhone2;
        this.pickupAddress = pickupAddress;
        this.pickupVolume = pickupVolume;
        this.pickupCost = pickupCost;
        this.pickupUnloadingTime = pickupUnloadingTime;
        this.pickupDescription = pickupDescription;
        this.pickupEndText = pickupEndText;
        this.pickupTimeText = pickupTimeText;
        this.routeId = routeId;
        this.routeIndex = routeIndex;
        this.routeMileage = routeMileage;
        this.routeTime = routeTime;
        this.routeVisitTime = routeVisitTime;
        this.routeName = routeName;
        this.routeNotifyTime = routeNotifyTime;
        this.routeReference = routeReference;
        this.customFields = customFields;
    }

    /**
     * May return null, like every boxed route getter; unboxing the result into a double without a
     * check throws NullPointerException.
     */
    public final Double getRouteMileage() {
        return routeMileage;
    }

    public final String getRouteName() {
        return routeName;
    }

    public final String getRouteReference() {
        return routeReference;
    }

    public final Long getRouteTime() {
        return routeTime;
    }

    public final Long getRouteNotifyTime() {
        return routeNotifyTime;
    }

    public final Long getRouteVisitTime() {
        return routeVisitTime;
    }

    /**
     * Returns the int status fixed at construction; unlike statusFlag it has no setter.
     */
    public final int getStatus() {
        return status;
    }

    public final long getStatusFlag() {
        return statusFlag;
    }

    public final long getStatusTime() {
        return statusTime;
    }

    public final String getTimeFrom() {
        return timeFrom;
    }

    public final String getTimeRangeText() {
        return timeRangeText;
    }

    public final String getTimeTo() {
        return timeTo;
    }

    public final String getUser() {
        return user;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    /**
     * Changes a field that equals and hashCode read, so an instance must not be changed while it
     * sits in a HashSet or serves as a HashMap key.
     */
    public final void setFlag(long flag) {
        this.flag = flag;
    }

    /**
     * Same rule as setFlag, since statusFlag also feeds equals and hashCode.
     */
    public final void setStatusFlag(long statusFlag) {
        this.statusFlag = statusFlag;
    }

    /**
     * Returns the stored map itself, so writes through it change this entity, its equality and its
     * hash.
     */
    public final LinkedHashMap<String, String> getCustomFields() {
        return customFields;
    }

    /**
     * Not null-checked at construction, so this may return null.
     */
    public final String getEncodedPath() {
        return encodedPath;
    }

    public final int getFilesCount() {
        return filesCount;
    }

    public final long getFlag() {
        return flag;
    }

    public final long getOrderId() {
        return orderId;
    }

    /**
     * May return null, since orderName is stored unchecked.
     */
    public final String getOrderName() {
        return orderName;
    }

    public final String getPickupDescription() {
        return pickupDescription;
    }

    public final long getPickupUnloadingTime() {
        return pickupUnloadingTime;
    }

    public final String getPickupEndText() {
        return pickupEndText;
    }

    public final String getPickupTimeText() {
        return pickupTimeText;
    }

    public final String getPickupAddress() {
        return pickupAddress;
    }

    public final String getPickupAffiliate() {
        return pickupAffiliate;
    }

    public final String getPickupClientId() {
        return pickupClientId;
    }

    public final String getPickupCost() {
        return pickupCost;
    }

    public final String getPickupName() {
        return pickupName;
    }

    /**
     * Null when the caller passed none, so check before unboxing.
     */
    public final Long getPickupNotifyTime() {
        return pickupNotifyTime;
    }

    public final String getPickupPhone() {
        return pickupPhone;
    }

    public final String getPickupPhone2() {
        return pickupPhone2;
    }

    public final String getPickupTags() {
        return pickupTags;
    }

    public final String getPickupUic() {
        return pickupUic;
    }

    public final String getPickupVolume() {
        return pickupVolume;
    }

    public final String getPassword() {
        return password;
    }

    public final String getPickupZone() {
        return pickupZone;
    }

    public final String getReference() {
        return reference;
    }

    public final Long getRouteId() {
        return routeId;
    }

    public final Long getRouteIndex() {
        return routeIndex;
    }

    /**
     * Returns true at once for the same reference; otherwise it returns false at the first
     * mismatching field, in declaration order. Reference fields go through Intrinsics.areEqual,
     * which is null-safe: two nulls are equal, and one null against a value is not.
     */
    @Override
    public boolean equals(Object o) {
        // A distinct object takes the field-by-field path; the same reference falls through to the
        // final return true.
        if (this != o) {
            // Also rejects null, since null is never an instance of any type.
            if (!(o instanceof OrderEntity)) {
                return false;
            }

            OrderEntity that = (OrderEntity) o;
            // Primitive longs and ints compare with !=. The order of the checks has no effect on
            // the result, only on how soon a mismatch returns.
            if (orderId != that.orderId) {
                return false;
            }
            if (!Intrinsics.areEqual(orderName, that.orderName)) {
                return false;
            }
            if (!Intrinsics.areEqual(encodedPath, that.encodedPath)) {
                return false;
            }
            if (flag != that.flag) {
                return false;
            }
            // Float.compare keeps equals in step with floatToIntBits in hashCode: two NaN
            // coordinates are equal here, while 0.0f and -0.0f are not.
            if (Float.compare(x, that.x) != 0) {
                return false;
            }
            if (Float.compare(y, that.y) != 0) {
                return false;
            }
            if (status != that.status) {
                return false;
            }
            if (statusFlag != that.statusFlag) {
                return false;
            }
            if (statusTime != that.statusTime) {
                return false;
            }
            if (filesCount != that.filesCount) {
                return false;
            }
            // The constructor ensures these checked strings are non-null on both sides, but
            // areEqual would handle null anyway.
            if (!Intrinsics.areEqual(timeFrom, that.timeFrom)) {
                return false;
            }
            if (!Intrinsics.areEqual(timeTo, that.timeTo)) {
                return false;
            }
            if (!Intrinsics.areEqual(timeRangeText, that.timeRangeText)) {
                return false;
            }
            if (!Intrinsics.areEqual(reference, that.reference)) {
                return false;
            }
            if (!Intrinsics.areEqual(user, that.user)) {
                return false;
            }
            if (!Intrinsics.areEqual(password, that.password)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupZone, that.pickupZone)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupAffiliate, that.pickupAffiliate)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupClientId, that.pickupClientId)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupUic, that.pickupUic)) {
                return false;
            }
            // Boxed Long: equal when both are null or when both hold the same value.
            if (!Intrinsics.areEqual(pickupNotifyTime, that.pickupNotifyTime)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupTags, that.pickupTags)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupName, that.pickupName)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupPhone, that.pickupPhone)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupPhone2, that.pickupPhone2)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupAddress,
                    that.pickupAddress)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupVolume,
                    that.pickupVolume)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupCost, that.pickupCost)) {
                return false;
            }
            // The only primitive among the pickup fields, so it is compared with != rather than
            // areEqual.
            if (pickupUnloadingTime != that.pickupUnloadingTime) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupDescription,
                    that.pickupDescription)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupEndText,
                    that.pickupEndText)) {
                return false;
            }
            if (!Intrinsics.areEqual(pickupTimeText,
                    that.pickupTimeText)) {
                return false;
            }
            if (!Intrinsics.areEqual(routeId, that.routeId)) {
                return false;
            }
            if (!Intrinsics.areEqual(routeIndex, that.routeIndex)) {
                return false;
            }
            // The (Object) cast makes the call use the Object overload, so the test is
            // Double.equals. NaN matches NaN and 0.0 differs from -0.0, in agreement with
            // Double.hashCode.
            if (!Intrinsics.areEqual((Object) routeMileage, that.routeMileage)) {
                return false;
            }
            if (!Intrinsics.areEqual(routeTime, that.routeTime)) {
                return false;
            }
            if (!Intrinsics.areEqual(routeVisitTime, that.routeVisitTime)) {
                return false;
            }
            if (!Intrinsics.areEqual(routeName, that.routeName)) {
                return false;
            }
            if (!Intrinsics.areEqual(routeNotifyTime, that.routeNotifyTime)) {
                return false;
            }
            if (!Intrinsics.areEqual(routeReference,
                    that.routeReference)) {
                return false;
            }
            // LinkedHashMap inherits AbstractMap's entry-by-entry equality, so maps holding the
            // same pairs in a different insertion order still count as equal.
            return Intrinsics.areEqual(customFields,
                    that.customFields);
        }

        // Reached only when o is this very instance.
        return true;
    }

    /**
     * Folds all fields in the same order as equals with multiplier 31, so equal objects get equal
     * hashes. A null reference contributes 0, and int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        int result;
        // A long is folded by XOR-ing its high half into its low half before the int cast. For
        // orderId 0x100000005, 0x100000005 ^ 0x1 = 0x100000004, which casts to 4.
        result = (int) (orderId ^ (orderId >>> 32));
        result = 31 * result + (orderName != null ? orderName.hashCode() : 0);
        result = 31 * result + (encodedPath != null ? encodedPath.hashCode() : 0);
        result = 31 * result + (int) (flag ^ (flag >>> 32));
        // floatToIntBits maps every NaN to one bit pattern and keeps 0.0f apart from -0.0f,
        // mirroring Float.compare in equals.
        result = 31 * result + Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        // int fields are added as they are, with no folding.
        result = 31 * result + status;
        result = 31 * result + (int) (statusFlag ^ (statusFlag >>> 32));
        result = 31 * result + (int) (statusTime ^ (statusTime >>> 32));
        result = 31 * result + filesCount;
        result = 31 * result + (timeFrom != null ? timeFrom.hashCode() : 0);
        result = 31 * result + (timeTo != null ? timeTo.hashCode() : 0);
        result = 31 * result + (timeRangeText != null ? timeRangeText.hashCode() : 0);
        result = 31 * result + (reference != null ? reference.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (pickupZone != null ? pickupZone.hashCode() : 0);
        result = 31 * result + (pickupAffiliate != null ? pickupAffiliate.hashCode() : 0);
        result = 31 * result + (pickupClientId != null ? pickupClientId.hashCode() : 0);
        result = 31 * result + (pickupUic != null ? pickupUic.hashCode() : 0);
        result = 31 * result + (pickupNotifyTime != null ? pickupNotifyTime.hashCode() : 0);
        result = 31 * result + (pickupTags != null ? pickupTags.hashCode() : 0);
        result = 31 * result + (pickupName != null ? pickupName.hashCode() : 0);
        result = 31 * result + (pickupPhone != null ? pickupPhone.hashCode() : 0);
        result = 31 * result + (pickupPhone2 != null ? pickupPhone2.hashCode() : 0);
        result = 31 * result + (pickupAddress != null ? pickupAddress.hashCode() : 0);
        result = 31 * result + (pickupVolume != null ? pickupVolume.hashCode() : 0);
        result = 31 * result + (pickupCost != null ? pickupCost.hashCode() : 0);
        result = 31 * result + (int) (pickupUnloadingTime ^ (pickupUnloadingTime >>> 32));
        result = 31 * result + (pickupDescription != null ? pickupDescription.hashCode() : 0);
        result = 31 * result + (pickupEndText != null ? pickupEndText.hashCode() : 0);
        result = 31 * result + (pickupTimeText != null ? pickupTimeText.hashCode() : 0);
        result = 31 * result + (routeId != null ? routeId.hashCode() : 0);
        result = 31 * result + (routeIndex != null ? routeIndex.hashCode() : 0);
        // Double.hashCode folds the double's bits the same way the long fields above are folded.
        result = 31 * result + (routeMileage != null ? routeMileage.hashCode() : 0);
        result = 31 * result + (routeTime != null ? routeTime.hashCode() : 0);
        result = 31 * result + (routeVisitTime != null ? routeVisitTime.hashCode() : 0);
        result = 31 * result + (routeName != null ? routeName.hashCode() : 0);
        result = 31 * result + (routeNotifyTime != null ? routeNotifyTime.hashCode() : 0);
        result = 31 * result + (routeReference != null ? routeReference.hashCode() : 0);
        // A map's hash is the sum of its entries' hashes, so insertion order does not change it,
        // matching map equality.
        result = 31 * result + (customFields != null ? customFields.hashCode() : 0);
        return result;
    }

    /**
     * Writes every field as label=value in declaration order, and a null prints as the text null.
     * The thirteen checked strings use the same short labels as the constructor's checks. Other
     * fields have their own labels, such as status_flag, r_mileage, and r_time_to_notify for
     * routeNotifyTime.
     */
    @Override
    public String toString() {
        return "OrderEntity(id=" + orderId + ", name=" + orderName + ", encodedPath=" + encodedPath + ", flag=" + flag + ", x=" + x + ", y=" + y +
                ", status=" + status + ", status_flag=" + statusFlag + ", status_time=" + statusTime +
                ", filesCount=" + filesCount +
                ", tf=" + this.timeFrom + ", tt=" + timeTo + ", trt=" + this.timeRangeText +
                ", r=" + this.reference + ", u=" + this.user + ", pw=" + this.password + ", pz=" + this.pickupZone +
                ", paff=" + this.pickupAffiliate + ", pcid=" + this.pickupClientId + ", puic=" + this.pickupUic + ", pntf=" + this.pickupNotifyTime +
                ", ptags=" + this.pickupTags + ", pname=" + this.pickupName + ", pphone=" + this.pickupPhone +
                ", pphone2=" + this.pickupPhone2 + ", paddress=" + this.pickupAddress +
                ", pvolume=" + this.pickupVolume + ", pcost=" + this.pickupCost +
                ", pUnloadingTime=" + this.pickupUnloadingTime + ", pDescription=" + this.pickupDescription +
                ", p_e=" + this.pickupEndText +
                ", p_t=" + this.pickupTimeText +
                ", r_id=" + this.routeId +
                ", r_index=" + this.routeIndex + ", r_mileage=" + this.routeMileage + ", r_time=" + this.routeTime + ", r_visit_time=" + this.routeVisitTime +
                ", r_name=" + this.routeName +
                ", r_time_to_notify=" + this.routeNotifyTime + ", r_r=" + this.routeReference +
                ", customFields=" + this.customFields + ")";
    }
}
