/*
 * Sends one ad request and passes the reply to VastParser. requester builds the URL from
 * DefaultManager.Tag plus a URL-encoded ct parameter made by buildCt, and sets a User-Agent
 * header. Once VASTEntryCounter is positive it also sends a Cookie header assembled from
 * DefaultManager values. The response body goes to DefaultManager.Response, the shared counters
 * requesterProcess and VASTEntryCounter are advanced, and DefaultManager.excptn decides whether
 * VastParser.ParseResponse runs afterwards.
 */
package com.garlalin.breakingnews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garlalin.breakingnews.utils.DeviceUtils;
import com.garlalin.breakingnews.utils.NetworkUtil;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// This class builds the ad request url, sets required headers and performs response handling
@SuppressLint("SimpleDateFormat")
public class Requester {

    /**
     * Keys for the ct parameter; buildCt writes each one as key:value followed by '^'.
     */
    public static final String CT_DEVICE_TYPE = "typ";
    public static final String CT_CONNECTION_TYPE = "con";
    public static final String CT_OS_NAME = "osn";
    public static final String CT_OS_VERSION = "osv";
    public static final String CT_VERSION_NAME = "vsn";
    public static final String CT_MANUFACTURER = "mnf";
    public static final String CT_MODEL_NUMBER = "mdu";
    public static final String CT_MODEL_NAME = "mdn";
    public static final String CT_CITY = "cty";
    public static final String CT_LATITUDE = "lat";
    public static final String CT_LONGITUDE = "long";
    public static final String CT_COUNTRY = "cn";
    public static final String CT_LANGUAGE = "lng";
    public static final String CT_REGION = "rgn";
    public static final String CT_CARRIER_NAME = "crn";
    public static final String CT_MCC = "mcc";
    public static final String CT_MNC = "mnc";

    public static final String CT_IFA = "ifa";

    protected static void requester(Context Rcontext) {
        String useragent = DefaultManager.getZedoUserAgent();


        HttpGet zget = new HttpGet();
        zget.setHeader("User-Agent", useragent);

        String zCkValue = "", zCkName = "";
        // Fields are joined with ';', and the counter minus one follows ckvar3 with no separator,
        // so ckvar3 'x' and VASTEntryCounter 3 give 'x2'. After ckvar4 come the epoch time, 'B',
        // the n,c pair from getvars and the two cap strings joined by '|'.
        zCkValue = DefaultManager.ckvar1 + ";" + DefaultManager.ckvar2 + ";" + DefaultManager.ckvar3 + (DefaultManager.VASTEntryCounter - 1) + ";" + DefaultManager.ckvar4 + DefaultManager.epochTime + "B" + getvars() + DefaultManager.capStr1 + "|" + DefaultManager.capStr2;
        zCkName = "Cookie";

        String appendUrl = null;

        // buildCt runs before the try, so an exception thrown there leaves the method without
        // reaching the catch or the finally below.
        appendUrl = DefaultManager.Tag + "&ct=" + URLEncoder.encode(buildCt(Rcontext));

        URI zUrl;
        try {
            zUrl = new URI(appendUrl.trim());
            zget.setURI(zUrl);

            // While VASTEntryCounter is 0 or negative, the request goes out without a cookie.
            if (DefaultManager.VASTEntryCounter > 0) {
                zget.setHeader(zCkName.trim(), zCkValue.trim());
                MyLog.d("BN Message", "Cookie String = " + zCkValue);
            }

            HttpResponse zResponse = new DefaultHttpClient().execute(zget);

            if (zResponse != null)
                MyLog.d("BN Message", "Requestor Class: Response received");

            int zResponseCode = zResponse.getStatusLine().getStatusCode();

            MyLog.d("BN Message", "Response Received: " + String.valueOf(zResponseCode));

            // A status other than 200 becomes an exception, so the catch sets excptn and parsing
            // is skipped.
            if (zResponseCode != HttpStatus.SC_OK)
                throw new Exception("Error from NEWSADS Server. Response Code is :" + zResponseCode);

            final HttpEntity Entity = zResponse.getEntity();

            DefaultManager.Response = EntityUtils.toString(Entity);

            // Counts successful responses; once the count passes VASTEntries it replaces
            // VASTEntryCounter. With VASTEntries 2, the third success makes both values 3.
            DefaultManager.requesterProcess++;

            if (DefaultManager.requesterProcess > DefaultManager.VASTEntries) {
                DefaultManager.VASTEntryCounter = DefaultManager.requesterProcess;
            }

        } catch (Exception e) {
            Log.i("BN Message", "Error in Requester class: " + e.getMessage());

            // This class never sets excptn back to false.
            DefaultManager.excptn = true;
        } finally {
            // Parsing runs from finally only when excptn is false, and it reads the body just
            // stored in DefaultManager.Response.
            if (!DefaultManager.excptn)
                VastParser.ParseResponse(Rcontext);
        }
    }

    private static String getvars() {
        // Values for keys n and c in DefaultManager.TVs, joined by a comma.
        String vars = DefaultManager.TVs.get("n") + "," + DefaultManager.TVs.get("c");
        return vars;
    }

    /**
     * Pairs are appended in a fixed order, each ending in '^', so the result always ends with '^'
     * after the language pair.
     */
    private static String buildCt(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CT_MANUFACTURER + ":" + DeviceUtils.getManufacturer() + "^");
        stringBuilder.append(CT_MODEL_NAME + ":" + DeviceUtils.getModelName() + "^");
        stringBuilder.append(CT_MODEL_NUMBER + ":" + DeviceUtils.getModelName() + "^");
        String deviceType;
        if (DeviceUtils.isTablet(context)) {
            deviceType = "Tablet";
        } else {
            deviceType = "SmartPhone";
        }
        stringBuilder.append(CT_DEVICE_TYPE + ":" + deviceType + "^");

        // Mobile is checked before Wi-Fi; when neither is connected, no con pair is added.
        if (NetworkUtil.isConnectedMobile(context)) {
            stringBuilder.append(CT_CONNECTION_TYPE + ":" + NetworkUtil.getNetworkClass(context) + "^");
        } else if (NetworkUtil.isConnectedWifi(context)) {
            stringBuilder.append(CT_CONNECTION_TYPE + ":" + "wifi" + "^");
        }

        stringBuilder.append(CT_OS_NAME + ":" + "Android" + "^");
        stringBuilder.append(CT_VERSION_NAME + ":" + DeviceUtils.getAndroidVersion() + "^");
        stringBuilder.append(CT_OS_VERSION + ":" + DeviceUtils.getSdkVersion() + "^");

        //lat/long are only added when both are available
        String lat = DefaultManager.getLatitude(context);
        String lon = DefaultManager.getLongitude(context);
        // If either value is empty, both lat and long are left out.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            stringBuilder.append(CT_LATITUDE + ":" + lat + "^");
            stringBuilder.append(CT_LONGITUDE + ":" + lon + "^");
        }

        // Country comes from the locale in the resources configuration, while language comes from
        // Locale.getDefault().
        stringBuilder.append(CT_COUNTRY + ":" + context.getResources().getConfiguration().locale.getCountry() + "^");

        //if carid available
        if (!TextUtils.isEmpty(NetworkUtil.getNetworkOperatorName(context))) {
            stringBuilder.append(CT_CARRIER_NAME + ":" + NetworkUtil.getNetworkOperatorName(context) + "^");
            String networkOperator = NetworkUtil.getNetworkOperator(context);
            // The first three characters become mcc and the rest become mnc, so '12345' gives
            // mcc:123 and mnc:45; the operator string needs at least three characters.
            if (!TextUtils.isEmpty(networkOperator)) {
                //Do nothing if operator value is empty.

                stringBuilder.append(CT_MCC + ":" + networkOperator.substring(0, 3) + "^");
                stringBuilder.append(CT_MNC + ":" + networkOperator.substring(3) + "^");
            }
        }

        stringBuilder.append(CT_LANGUAGE + ":" + Locale.getDefault().getLanguage() + "^");

        return stringBuilder.toString();
    }
}
