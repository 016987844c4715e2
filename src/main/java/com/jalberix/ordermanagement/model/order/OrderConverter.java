/*
 * Maps orders between the nested Order/Params/Route model and the flat OrderEntity row, one object
 * at a time or over a collection. toEntity flattens the nesting, substituting "" for missing
 * strings and null for missing route numbers. toOrder rebuilds the nesting and substitutes 0 for
 * missing numbers. The two directions are not exact inverses: toOrder always creates a Params and
 * a Route, so an Order that had no params comes back with empty ones whose route id is 0.
 */
package com.jalberix.ordermanagement.model.order;

import com.jalberix.ordermanagement.db.OrderEntity;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class OrderConverter {
    /**
     * Passes the getRp result, not the raw rp field, so the stored path is the route's r when rp
     * is empty. Missing params give "" for string columns, null for the notify time and 0 for ut;
     * a missing route gives null for its numeric columns and "" for its r. Tags come through
     * Params.getTags, which yields "[]" rather than null.
     */
    public static final OrderEntity toEntity(Order receiver) {
        Params p = receiver.getP();
        Route route = p != null ? p.getR() : null;
        return new OrderEntity(receiver.getId(), receiver.getN(), receiver.getRp(), receiver.getF(), receiver.getX(), receiver.getY(), receiver.getS(), receiver.getSf(), receiver.getSt(), (receiver.getFileCount() != null) ? receiver.getFileCount() : 0, receiver.getTf() != null ? receiver.getTf() : "", receiver.getTt() != null ? receiver.getTt() : "", receiver.getTrt() != null ? receiver.getTrt() : "", receiver.getR() != null ? receiver.getR() : "", receiver.getU() != null ? receiver.getU() : "", p != null && p.getW() != null ? p.getW() : "", p != null && p.getZ() != null ? p.getZ() : "", p != null && p.getAff() != null ? p.getAff() : "", p != null && p.getCid() != null ? p.getCid() : "", p != null && p.getUic() != null ? p.getUic() : "", p != null ? Long.valueOf(p.getNtf()) : null, p != null && p.getTags() != null ? p.getTags() : "", p != null && p.getN() != null ? p.getN() : "", p != null && p.getP() != null ? p.getP() : "", p != null && p.getP2() != null ? p.getP2() : "", p != null && p.getA() != null ? p.getA() : "", p != null && p.getV() != null ? p.getV() : "", p != null && p.getC() != null ? p.getC() : "", p != null ? p.getUt() : 0L, p != null && p.getD() != null ? p.getD() : "", p != null && p.getE() != null ? p.getE() : "", p != null && p.getT() != null ? p.getT() : "", route != null ? route.getId() : null, route != null ? route.getI() : null, route != null ? route.getM() : null, route != null ? route.getT() : null, route != null ? route.getVt() : null, route != null ? route.getN() : null, route != null ? route.getNdt() : null, route != null ? route.getR() : "", receiver.getCf());
    }

    public static final Order toOrder(OrderEntity receiver) {
        Order order = new Order();
        order.setId(receiver.getOrderId());
        order.setN(receiver.getOrderName());
        // The stored path becomes rp, so getRp returns it whenever it is non-empty, ahead of the
        // route's r.
        order.setRp(receiver.getEncodedPath());
        order.setF(receiver.getFlag());
        order.setX(receiver.getX());
        order.setY(receiver.getY());
        order.setS(receiver.getStatus());
        order.setSf(receiver.getStatusFlag());
        order.setSt(receiver.getStatusTime());
        order.setTf(receiver.getTimeFrom());
        order.setTt(receiver.getTimeTo());
        order.setTrt(receiver.getTimeRangeText());
        order.setR(receiver.getReference());
        order.setU(receiver.getUser());
        order.setFileCount(receiver.getFilesCount());
        order.setCf(receiver.getCustomFields());
        Params params = new Params();
        params.setN(receiver.getPickupName());
        params.setP(receiver.getPickupPhone());
        params.setP2(receiver.getPickupPhone2());
        params.setA(receiver.getPickupAddress());
        params.setV(receiver.getPickupVolume());
        params.setC(receiver.getPickupCost());
        params.setUt(receiver.getPickupUnloadingTime());
        params.setD(receiver.getPickupDescription());
        params.setE(receiver.getPickupEndText());
        params.setT(receiver.getPickupTimeText());
        params.setW(receiver.getPassword());
        params.setZ(receiver.getPickupZone());
        params.setAff(receiver.getPickupAffiliate());
        params.setCid(receiver.getPickupClientId());
        params.setUic(receiver.getPickupUic());
        Long pickupNotifyTime = receiver.getPickupNotifyTime();
        // A null notify time becomes 0 because the Params field is a primitive long.
        params.setNtf(pickupNotifyTime != null ? pickupNotifyTime : 0L);
        params.setTags(receiver.getPickupTags());

        Route route = new Route();
        Long routeId = receiver.getRouteId();

        // Null route numbers default to 0 or 0.0 because Route holds primitives.
        route.setId(routeId != null ? routeId : 0L);

        Long routeIndex = receiver.getRouteIndex();
        route.setI(routeIndex != null ? routeIndex : 0L);

        Double routeMileage = receiver.getRouteMileage();
        route.setM(routeMileage != null ? routeMileage : 0.0);
        Long routeTime = receiver.getRouteTime();
        route.setT(routeTime != null ? routeTime : 0L);

        Long routeVisitTime = receiver.getRouteVisitTime();
        route.setVt(routeVisitTime != null ? routeVisitTime : 0L);

        String routeName = receiver.getRouteName();

        // Relies on the id set above: with routeId and routeName both null the name becomes "0";
        // with id 42 and no name it becomes "42".
        route.setN(routeName != null ? routeName : String.valueOf(route.getId()));

        // May be null; Route.getR then reports "", and the order's getRp falls through to that
        // when rp is empty.
        route.setR(receiver.getRouteReference());

        order.setP(params);
        params.setR(route);
        return order;
    }

    public static final List<OrderEntity> toEntity(Collection<Order> receiver) {
        // For a Collection, collectionSizeOrDefault returns its size, so the list is presized
        // exactly; the default 10 applies only to non-collection iterables. Output order follows
        // the input's iteration order.
        List<OrderEntity> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(receiver, 10));
        Iterator<Order> iterator = receiver.iterator();
        while (iterator.hasNext()) {
            list.add(toEntity(iterator.next()));
        }
        return list;
    }

    public static final List<Order> toOrder(Collection<OrderEntity> receiver) {
        List<Order> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(receiver, 10));
        Iterator<OrderEntity> iterator = receiver.iterator();
        while (iterator.hasNext()) {
            list.add(toOrder(iterator.next()));
        }
        return list;
    }
}
