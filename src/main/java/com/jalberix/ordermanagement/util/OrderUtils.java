/*
 * Static helpers for orders. They read values from an order's p and p.r parts to compute times and
 * totals, test status codes, flag bits and contact phones, and format times, durations, distances
 * and units for display. They also build attachment links and the update JSON, and make map
 * markers. openNavigation ties several of them together: it lists map apps, builds a deep link
 * signed by signWithRsa with the key that readNavigationKey loads, and starts a chooser. Order
 * times are treated as Unix seconds and multiplied by 1000 before they become dates.
 */
package com.jalberix.ordermanagement.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalberix.local_logistics.R;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.OrderStatus;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.display.ImperialDistanceConverter;
import com.jalberix.ordermanagement.display.ImperialWeightConverter;
import com.jalberix.ordermanagement.display.MeasurementConverter;
import com.jalberix.ordermanagement.display.OrderStyles;
import com.jalberix.ordermanagement.display.UnitLabels;
import com.jalberix.ordermanagement.display.UnitLabels.UnitType;
import com.jalberix.ordermanagement.display.VolumeConverter;
import com.jalberix.ordermanagement.model.OrderAttachment;
import com.jalberix.ordermanagement.model.order.Order;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtils {

    /**
     * Needs a non-empty list, since get(0) throws otherwise. The start is the earlier of the first
     * order's r.vt and st, both in seconds; with now 1000, vt 700 and st 600 the result is 400.
     */
    public static long getSecondsSinceStart(List<Order> activeOrders){
        Order firstOrder = activeOrders.get(0);
        long now = System.currentTimeMillis() / 1000;
        long startTime = Math.min(firstOrder.getP().getR().getVt(), firstOrder.getSt());
        return now - startTime;
    }

    /**
     * Adds p.r.m across all orders into a long, so an empty list gives 0.
     */
    public static long sumMileage(List<Order> orders){
        long totalMileage = 0;
        for(Order order: orders){
            totalMileage += order.getP().getR().getM();
        }
        return totalMileage;
    }

    /**
     * The span from the first order's r.vt to the last order's, plus the last order's p.ut. With
     * first vt 100, last vt 1000 and ut 300 the result is 1200. A one-order list gives just its
     * ut, and an empty list throws.
     */
    public static long getDurationSeconds(List<Order> activeOrders){
        Order firstOrder = activeOrders.get(0);
        Order lastOrder = activeOrders.get(activeOrders.size() - 1);
        return lastOrder.getP().getR().getVt() - firstOrder.getP().getR().getVt() + lastOrder.getP().getUt();
    }

    /**
     * True when either phone field is non-empty; null and "" both count as absent.
     */
    public static boolean hasContact(Order order){
        String phone = order.getP().getP();
        String phone2 = order.getP().getP2();
        return !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(phone2);
    }

    /**
     * True only when both phone fields are non-empty. callOrderContact checks this before
     * hasContact so that two phones lead to a choice.
     */
    public static boolean hasBothContacts(Order order){
        String phone = order.getP().getP();
        String phone2 = order.getP().getP2();
        return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phone2);
    }

    /**
     * Finds an index of a value in an array, or -1 if it is absent
     */
    public static int indexOfId(Long[] values, long id) {
        for (int i = 0; i < values.length; i++) {
            // Each Long element is unboxed for comparison with the primitive id, so values are
            // compared, not references.
            if (values[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isActive(Order order) {
        return order.getS() == OrderStatus.ACTIVE.code;
    }

    /**
     * Four status codes count as completed; ACTIVE and any other code give false.
     */
    public static boolean isCompleted(Order order) {
        int status = order.getS();
        return status == OrderStatus.CONFIRMED_IN_TIME.code || status == OrderStatus.CONFIRMED_OVERDUE.code
                || status == OrderStatus.REJECTED.code || status == OrderStatus.TRANSFERRED.code;
    }

    public static boolean isWarehouseOrder(Order order) {
        // True when any of the bit values 4, 8 or 16 is set in f. An f of 12 matches on 4, while
        // an f of 2 matches none.
        return ((order.getF() & 4L) == 4L)
                || ((order.getF() & 0x10L) == 0x10L)
                || ((order.getF() & 8L) == 8L);
    }

    /**
     * Returns the text unchanged for VOLUME or for empty input. Otherwise the text must parse as a
     * double, or NumberFormatException is thrown. The parsed value goes through the converter and
     * is printed with two decimals and the unit label, and Locale.ENGLISH keeps a dot as the
     * decimal separator whatever the device locale is.
     */
    private static String formatUnitValue(Context context, String value, MeasurementConverter<Double, Double> converter, UnitType type) {
        String result = value;
        if (type != UnitType.VOLUME && !value.isEmpty()) {
            double converted = converter.convert(Double.parseDouble(value));
            int unit = new UnitLabels(context).convert(type);
            String units = context.getString(unit);
            result = String.format(Locale.ENGLISH, "%.2f %s", converted, units);
        }
        return result;
    }

    private static String readNavigationKey(Context context){
        // Reads the raw key resource with one read call sized by available() and decodes it with
        // the platform charset. Any failure is printed and gives "".
        try (InputStream rawResource = context.getResources().openRawResource(R.raw.yandex_nav_private_key)) {
            int bytesAvailable = rawResource.available();
            byte[] buffer = new byte[bytesAvailable];
            rawResource.read(buffer);
            return new String(buffer);
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static void removeMwlAttachments(List<OrderAttachment> attachments){
        Iterator<OrderAttachment> iterator = attachments.iterator();
        while (iterator.hasNext()){
            OrderAttachment next = iterator.next();
            // A name that starts with any of the three prefixes is removed, and the iterator
            // allows removal during the walk.
            if(next.getName().startsWith("confirm_mwl_") || next.getName().startsWith("reject_mwl_") || next.getName().startsWith("mwl_")){
                iterator.remove();
            }
        }
    }

    public static void markMissedOrders(List<Order> orders){
        // Walks from the end. Once a non-active order is seen, every active order before it is
        // marked missed. For statuses [A, A, C, A] with A active, index 3 is left alone, index 2
        // sets the flag, and indexes 1 and 0 are marked. The flag on an order is only ever set to
        // true here, never cleared.
        boolean firstMissedFound = false;
        for (int i = orders.size() - 1; i >= 0; i--) {
            if(!isActive(orders.get(i))  && !firstMissedFound){
                firstMissedFound = true;
            }
            if(isActive(orders.get(i)) && firstMissedFound){
                orders.get(i).setMissed(true);
            }
        }
    }

    public static String signWithRsa(String key, String data){
        // Strips the PEM BEGIN and END lines and all whitespace, so only the Base64 body of the
        // PKCS#8 key is left to decode.
        String privateKeyContent = key.replaceAll("-----\\w+ PRIVATE KEY-----", "").replaceAll("\\s", "");
        try {
            byte[] encodedKey = Base64.decode(privateKeyContent,Base64.DEFAULT);

            KeyFactory kf;
            // From API 24 the default provider is used; older releases ask for the provider named
            // "BC" explicitly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                kf = KeyFactory.getInstance("RSA");
            } else {
                kf = KeyFactory.getInstance("RSA", "BC");
            }
            PrivateKey pk = kf.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
            Signature privateSignature = Signature.getInstance("SHA256withRSA");
            privateSignature.initSign(pk);
            // data.getBytes() uses the platform default charset, so the signed bytes depend on it.
            // The signature is returned as Base64 without line breaks.
            privateSignature.update(data.getBytes());
            byte[] sign = privateSignature.sign();
            return Base64.encodeToString(sign, Base64.NO_WRAP);
        }catch (Exception e){
            // Any decode, key or signing failure becomes an unchecked SecurityException, which is
            // not caught in openNavigation, so in that case no chooser is started.
            throw new SecurityException("Error calculating cipher data. SIC!");
        }

    }

    public static void openNavigation(Context context, double latitude, double longitude, int zoom){
        // The geo URI carries the zoom level and is the default data for every app that can open
        // it.
        List<Intent> mapIntents = new ArrayList<>();
        final Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude + "?z=" + zoom);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setData(gmmIntentUri);
        // Each app that can show a geo URI gets its own intent pinned to its package, so the
        // chooser lists them one by one.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(mapIntent, 0);
        if(!resolveInfoList.isEmpty()){
            Intent intent;
            for(ResolveInfo resolveInfo: resolveInfoList){
                String packageName = resolveInfo.activityInfo.packageName;
                intent = new Intent(Intent.ACTION_VIEW);
                // The package named here gets a navigation URI to the point instead of the geo
                // URI.
                if(TextUtils.equals(packageName, "com.google.android.apps.maps")){
                    Uri navigationGmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                    intent.setData(navigationGmmIntentUri);
                } else {
                    intent.setData(gmmIntentUri);
                }
                intent.setPackage(packageName);
                mapIntents.add(intent);
            }
        }

        String scheme = "yandexnavi";
        String action = "build_route_on_map";
        String client = "client";
        String client_id = "128";
        String lat_to = "lat_to";
        String lon_to = "lon_to";
        String signature = "signature";
        String privateKey = readNavigationKey(context);

        // The deep link is built first without the signature. The signature is computed over this
        // exact URI string and then appended as the last query parameter.
        Uri uri = Uri.parse(scheme + "://" + action).buildUpon()
                .appendQueryParameter(lat_to, String.valueOf(latitude))
                .appendQueryParameter(lon_to, String.valueOf(longitude))
                .appendQueryParameter(client, client_id)
                .build();
        String cipher = signWithRsa(privateKey, uri.toString());
        uri = uri.buildUpon()
                .appendQueryParameter(signature, cipher).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("ru.yandex.yandexnavi");
        // The signed intent is added only when an activity in its package resolves it.
        if(intent.resolveActivity(context.getPackageManager()) != null){
            mapIntents.add(intent);
        }

        // The last intent becomes the chooser's main target and the rest go in
        // EXTRA_INITIAL_INTENTS. With two map apps and the signed link, the signed link is the
        // main target and the two map intents are the extras. With no intents at all, nothing is
        // started.
        if(mapIntents.size() > 0){
            Intent chooserIntent = Intent.createChooser(mapIntents.remove(mapIntents.size() - 1), "");
            if(mapIntents.size() > 0){
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, mapIntents.toArray(new Intent[mapIntents.size()]));
            }
            context.startActivity(chooserIntent);
        }
    }

    /**
     * Builds the update request body from the order's short-keyed fields, with p nested under "p"
     * and p.r under "r" inside it, plus itemId, the given ej and callMode "update". org.json's put
     * removes a key whose value is null, so null fields are left out. Any JSONException is printed
     * and gives null.
     */
    public static JSONObject buildUpdateJson(Order order, long itemId, JSONObject ej){
        try {
            JSONObject orderJson = new JSONObject()
                    .put("n", order.getN())
                    .put("rp", order.getRp())
                    .put("f", order.getF())
                    .put("tf", order.getTf())
                    .put("tt", order.getTt())
                    .put("trt", order.getTrt())
                    .put("r", order.getR())
                    .put("y", order.getY())
                    .put("x", order.getX())
                    .put("u", order.getU())
                    .put("itemId", itemId)
                    .put("id", order.getId())
                    .put("callMode", "update")
                    .put("ej", ej)
                    .put("p", new JSONObject()
                                .put("n", order.getP().getN())
                                .put("p", order.getP().getP())
                                .put("p2", order.getP().getP2())
                                .put("e", order.getP().getE())
                                .put("a", order.getP().getA())
                                .put("v", order.getP().getV())
                                .put("c", order.getP().getC())
                                .put("ut", order.getP().getUt())
                                .put("t", order.getP().getT())
                                .put("d", order.getP().getD())
                                .put("w", order.getP().getW())
                                .put("aff", order.getP().getAff())
                                .put("cid", order.getP().getCid())
                                .put("ntf", order.getP().getNtf())
                                .put("tags", new JSONArray(order.getP().getTags()))
                                .put("uic", order.getP().getUic())
                                .put("z", order.getP().getZ())
                                .put("r", new JSONObject()
                                        .put("id", order.getP().getR().getId())
                                        .put("i", order.getP().getR().getI())
                                        .put("m", order.getP().getR().getM())
                                        .put("t", order.getP().getR().getT())
                                        .put("vt", order.getP().getR().getVt())
                                        .put("r", order.getP().getR().getR())
                                        .put("ndt", order.getP().getR().getNdt()))
                    );
            return orderJson;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long getTimeDifferenceMillis(Order order){
        // Each value is converted to milliseconds before subtracting. An r.vt of 1300 and an st of
        // 1000 give 300000, and an r.vt before st gives a negative result.
        return order.getP().getR().getVt() * 1000L - order.getSt() * 1000L;
    }

    /**
     * With both phones a dialog lets the user pick one; with one phone it is dialed through
     * getContactPhone; with none nothing happens.
     */
    public static void callOrderContact(final Context context, Order order) {
        final String phone1 = order.getP().getP();
        final String phone2 = order.getP().getP2();
        if (hasBothContacts(order)) {
            DialogUtils.showPhoneNumbersDialog(context, phone1, phone2);
        } else if (hasContact(order)) {
            String contact = getContactPhone(order);
            ViewUtils.callPhone(context, contact);
        }
    }

    /**
     * Maps an index in the full attachment list to the index among image attachments only, which
     * is the list buildAttachmentUrls makes. It subtracts one for each non-image entry before the
     * index. For [doc, img, doc, img] and index 3, entries 0 and 2 are skipped, giving 1.
     */
    public static int adjustIndexSkippingFiles(List<OrderAttachment> attachments, int index){
        int skipped = index;
        for(int i = 0; i < attachments.size(); i++){
            if(!CommonUtils.isImageFile(attachments.get(i).getName())
                    && index > i){
                skipped--;
            }
        }
        return skipped;
    }

    public static BitmapDescriptor createMarkerIcon(Context context, Order order, boolean selected, boolean hyperlocal, int indexOffset, boolean withStopMode){
        int background = OrderStyles.getPinIcon(context, order, withStopMode);
        int textColor = OrderStyles.getTextColor(order);
        boolean isWarehouse = OrderUtils.isWarehouseOrder(order);
        // Warehouse orders show no number. Other orders show indexOffset, plus 1 unless
        // hyperlocal, so an offset of 0 shows "1" normally and "0" when hyperlocal.
        String text = isWarehouse?"": String.valueOf(indexOffset + (hyperlocal?0:1));
        if(isWarehouse) background = R.drawable.pin_warehouse;
        // When context is null this returns null, and createMarkerOptions then builds the marker
        // without an icon.
        return context == null ? null : BitmapDescriptorFactory.fromBitmap(MapUtils.createTextIcon(ViewUtils.getDrawable(context, background), text, selected ? 1.9F : 2.9F, ContextCompat.getColor(context, textColor)));
    }

    public static MarkerOptions createMarkerOptions(Context context, Order order, boolean selected, boolean hyperlocal, int indexOffset, boolean withStopMode){
        // y is taken as latitude and x as longitude.
        final LatLng latLng = new LatLng(order.getY(), order.getX());
        BitmapDescriptor markerIcon = createMarkerIcon(context, order, selected, hyperlocal, indexOffset, withStopMode);
        if(markerIcon == null) return new MarkerOptions().position(latLng).title("");
        return new MarkerOptions().position(latLng).icon(markerIcon).title("");
    }

    public static Order findOrderById(Map<Long, List<Order>> locationOfOrders, long id){
        // Scans every list in the map and returns the first order with a matching id. A null map
        // or no match gives null.
        if(locationOfOrders == null) return null;
        for(Map.Entry<Long, List<Order>> entry: locationOfOrders.entrySet()){
            List<Order> orders = entry.getValue();
            for(Order order: orders){
                if(order.getId() == id) return order;
            }
        }
        return null;
    }

    public static String getCommentText(final Order order) {
        String text;
        // A null comment and the text "0" both give an empty string.
        if ((order.getP().getC() != null) && !order.getP().getC().equals("0")) {
            text = order.getP().getC();
        } else {
            text = "";
        }
        return text;
    }

    public static String formatStartTime(final Context context, final Order order) {
        final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        final String startTime = timeFormat.format(new Date(order.getSt() * 1000L));
        // The time is always formatted, but it is returned only for a completed order whose p.r.i
        // is non-zero; otherwise "" is returned.
        return isCompleted(order) && order.getP().getR().getI() != 0 ? startTime : "";
    }

    public static String getAddressLabel(final Order order) {
        String phone1 = order.getP().getP();
        String phone2 = order.getP().getP2();
        String addressLabel;
        // Shows the first phone with "..." appended when a second one exists, so "123" and "456"
        // give "123...". When only the second phone exists it is shown alone, and with neither the
        // label is "".
        if (!TextUtils.isEmpty(phone1)) {
            addressLabel = phone1;
            if (!TextUtils.isEmpty(phone2)) {
                addressLabel = phone1 + "...";
            }

        }
        else if (!TextUtils.isEmpty(phone2)) {
            addressLabel = phone2;
        } else {
            addressLabel = "";
        }
        return addressLabel;
    }

    public static String formatArrivalTime(final Context context, final Order order) {
        final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        final String arrivalTime = timeFormat.format(new Date(order.getP().getR().getVt() * 1000L));
        // The time is shown only when p.r.i is non-zero.
        return order.getP().getR().getI() != 0 ? arrivalTime : "";
    }

    public static String formatUnloadTime(final Context context, final Order order) {
        // A p.ut of zero or less gives "", and a positive value is formatted by formatDuration.
        return order.getP().getUt() > 0 ? formatDuration(context, order.getP().getUt()) : "";
    }

    public static String formatVolume(final Context context, final Order order) {
        String text;
        // An empty value or "0" gives "". Any other value goes through formatUnitValue with
        // VOLUME, which returns the stored text as it is.
        if (TextUtils.isEmpty(order.getP().getV()) || order.getP().getV().equals("0")) {
            text = "";
        } else {
            final VolumeConverter volumeConverter = new VolumeConverter(context);
            text = formatUnitValue(context, order.getP().getV(), volumeConverter, UnitType.VOLUME);
        }
        return text;
    }

    public static String formatWeight(final Context context, final Order order) {
        String text;
        // Only null and "0" are caught here. An empty string reaches formatUnitValue, which
        // returns it unchanged.
        if (order.getP().getW() == null || order.getP().getW().equals("0")) {
            text = "";
        } else {
            final ImperialWeightConverter imperialWeightConverter = new ImperialWeightConverter(context);
            text = formatUnitValue(context, order.getP().getW(), imperialWeightConverter, UnitType.WEIGHT);
        }
        return text;
    }

    public static String formatDateTime(final Order order, Context context) {
        final java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        // Both parts use the device's date and time formats taken from the context.
        final Date date = new Date(order.getP().getR().getVt() * 1000L);
        return String.format("%s %s", dateFormat.format(date), timeFormat.format(date));
    }

    public static String formatDate(Order order, Context context) {
        final java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        final Date date = new Date(order.getP().getR().getVt() * 1000L);
        return dateFormat.format(date);
    }

    public static String formatTimeRange(final Order order, final Order nextOrder, final Context context) {
        final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        // Each order's r.vt is shown as a time of day, and the two are joined as "prev - next".
        // nextOrder must not be null.
        final String prevString = timeFormat.format(new Date(order.getP().getR().getVt() * 1000L));
        final String nextString = timeFormat.format(new Date(nextOrder.getP().getR().getVt() * 1000L));
        return String.format("%s - %s", prevString, nextString);
    }

    public static int indexOfActive(final List<Order> orderList) {
        for (int i = 0; i < orderList.size(); ++i) {
            if (OrderUtils.isActive(orderList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * time is in seconds. A time not on today's date gets the date and ", " in front, so a time
     * today shows only the time of day.
     */
    public static String formatDateOrTime(final long time, final Context context) {
        final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        final long timeMillis = time * 1000;
        final StringBuilder builder = new StringBuilder();
        if (!DateUtils.isToday(timeMillis)) {
            final java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
            builder.append(dateFormat.format(timeMillis));
            builder.append(", ");
        }
        builder.append(timeFormat.format(timeMillis));
        return builder.toString();
    }

    public static String formatDistance(final Context context, double distanceToClientMeters) {
        final ImperialDistanceConverter converter = new ImperialDistanceConverter(context);
        final UnitLabels lab = new UnitLabels(context);
        String result = "";
        // Any measurement system other than SI or SI_US_GAL goes through the converter, which is
        // given kilometres. The result is printed with one decimal and the length label.
        if((converter.getMeasurementSystem() != MeasurementConverter.MeasurementSystem.SI)
                &&(converter.getMeasurementSystem() != MeasurementConverter.MeasurementSystem.SI_US_GAL)){
            double distance = converter.convert(distanceToClientMeters / 1000);
            int resId = lab.convert(UnitType.LENGH);
            final String units = context.getString(resId);
            result = String.format("%.1f  %s", distance, units);
        } else {
            // For metric output, a distance under 1000 m is truncated to whole metres, so 850.7
            // gives "850". From 1000 m on it is shown in kilometres with one decimal, so 2340
            // gives "2.3". These formats use the default locale, so the decimal separator follows
            // the device.
            if(distanceToClientMeters < 1000){
                String string = context.getString(R.string.meter);
                result = (int)distanceToClientMeters + " " + string;
            } else {
                double distance = distanceToClientMeters / 1000;
                result = String.format("%.1f ", distance) + " " + context.getString(R.string.km);

            }
        }
        return result;
    }

    /**
     * Converts seconds to time duration
     */
    public static String formatDuration(final Context context, final long seconds) {
        String text;
        // Under a minute, including zero or negative input, the text still reads as one minute.
        if (seconds < 60) {
            final String minutes = context.getResources().getString(R.string.minutes);
            text = String.format(minutes, 1);
        } else if (seconds < 3600) {
            final String minutes = context.getResources().getString(R.string.minutes);
            // Whole minutes, rounded down, so 150 seconds give 2.
            final long mins = seconds / 60;
            text = String.format(minutes, mins);
        } else if (seconds < 86400) {
            final long hours = seconds / 3600;
            // Minutes left over after whole hours: 3720 seconds give 1 hour and 62 - 60 = 2
            // minutes. An exact hour uses the hours-only string.
            final long mins = seconds / 60 - hours * 60;
            if (mins == 0) {
                final String h = context.getResources().getString(R.string.hours);
                text = String.format(h, hours);
            } else {
                final String hoursMin = context.getResources().getString(R.string.hours_minutes);
                text = String.format(hoursMin, hours, mins);
            }
        } else {
            // From one day on, minutes are dropped: 90000 seconds give 1 day and 25 - 24 = 1 hour.
            long days = seconds / 86400;
            long hours = seconds / 3600 - days * 24;
            if (hours == 0) {
                text = String.format(context.getResources().getString(R.string.days), days);
            } else {
                final String daysHours = context.getResources().getString(R.string.days_hours);
                text = String.format(daysHours, days, hours);
            }
        }
        return text;
    }

    /**
     * Formats unix time as time of day
     */
    public static String formatTime(long time, final Context context) {
        final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        // time is in Unix seconds. Multiplying by 1000 in long arithmetic gives the millisecond
        // value the formatter takes.
        return timeFormat.format(time * 1000);
    }

    /**
     * The JSON params hold the resource id from settings, the given item id and the attachment
     * name as path, and are URL-encoded. The service path fills the %s in the settings' ajax URL
     * format, and then the params and the raw sid are appended. A JSON or encoding error gives "".
     */
    public static String buildAttachmentUrl(Context context, long itemId, String name){
        try {

            SettingsStore settingsStore = OrderApp.getSettingsStore(context);
            long resourceId = settingsStore.getResourceId();
            String sid = settingsStore.getSid();

            JSONObject jsonObject = new JSONObject()
                    .put("itemId", resourceId)
                    .put("id", itemId)
                    .put("path", name);
            String params = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            String urlFormat = OrderApp.getSettingsStore(context).getWialonAjaxUrl();
            return String.format(urlFormat, "order/get_attachment&params=") + params + "&sid=" + sid;
        } catch (JSONException | UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Orders are matched by id, not by reference, so a different object with the same id is found.
     */
    public static int indexOfOrder(List<Order> orders, Order order){
        for(int i = 0; i < orders.size(); i++){
            if(orders.get(i).getId() == order.getId()){
                return i;
            }
        }
        return -1;
    }

    public static String getContactPhone(Order order){
        String phone = order.getP().getP();
        String phone2 = order.getP().getP2();
        // Prefers p, falls back to p2, and gives "" when both are empty.
        return TextUtils.isEmpty(phone) ? (TextUtils.isEmpty(phone2) ? "" : phone2) : phone;
    }

    /**
     * Only image attachments get a URL, in list order. adjustIndexSkippingFiles maps indexes in
     * the full list onto this list.
     */
    public static List<String> buildAttachmentUrls(Context context, List<OrderAttachment> attachments, long itemId){
        List<String> urls = new ArrayList<>();
        for(int i = 0; i < attachments.size(); i++){
            String name = attachments.get(i).getName();
            if(CommonUtils.isImageFile(name)){
                String url = buildAttachmentUrl(context, itemId, name);
                urls.add(url);
            }
        }
        return urls;
    }
}
