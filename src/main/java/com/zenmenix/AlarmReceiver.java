/*
 * On each broadcast, this receiver asks a server for the day's notifications by adding today's
 * date to a base URL and queuing the request on a shared Volley queue. The success listener reads
 * the "userlist" array from the reply. Each entry whose id is not yet in a string set kept in
 * shared preferences has its id recorded and is then shown as a system notification that opens
 * MainActivity. That id set is the only state kept between broadcasts. mContext is set in
 * onReceive before the request is built, and the asynchronous callbacks read it later.
 */
package com.zenmenix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    private Context mContext;
    private NotificationManager mNotificationManager = null;
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * The base URL can be overridden through a JVM system property, and it ends with the query
     * parameter that the date is appended to.
     */
    private static final String BASE_URL = System.getProperty("zenmenix.base_url", "https://clinic-alerts.example/app/notification.php?post_date=");
    private static final String PREFS_NAME = "DIAGNO_PLUS";
    private static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        fetchNewNotification();
    }

    private void fetchNewNotification() {

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; no parts are zero-padded, so March 5th
        // gives year-3-5.
        String dateValue = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        System.out.print("Current Date:" + dateValue);
        String url = BASE_URL + dateValue;
        // Both the params map and the JSON body stay empty, so the date reaches the server only
        // through the query string.
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jsonObj = new JSONObject();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Only a reply with success equal to 1 is processed; getInt throws
                    // JSONException if the key is missing or not numeric, and the catch below only
                    // logs it.
                    if (response.getInt("success") == 1) {
                        List<Notification> notificationList = parseNotificationResponse(response);
                        if (notificationList.size() > 0) {
                            for (Notification notification : notificationList) {

                                String notificationId = Integer.toString(notification.getId());
                                // The id is stored before the notification is shown, so a later
                                // fetch that returns the same entry again is skipped; ids are
                                // never removed here, so deduplication holds across days.
                                if (!isNotificationReceived(notificationId)) {
                                    addNotificationToSharedPreference(notificationId);
                                    showNotification(notification);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse failures are only logged; nothing is retried until the next
                // broadcast runs this fetch again.
                System.out.println("VolleyError error:");

            }
        };
        JSONObjectRequest jsonRequest = new JSONObjectRequest(Request.Method.POST, url, jsonObj, params, listener, errorListener);
        //Adding the new request to the request queue
        VolleyRequestQueue.getInstance(mContext).getRequestQueue().add(jsonRequest);
    }

    /**
     * When no set has been stored yet, getStringSet returns the empty default, so every id counts
     * as new on first run.
     */
    private boolean isNotificationReceived(String id) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> notification = settings.getStringSet(NOTIFICATION_ID, new HashSet<>());
        return notification.contains(id);
    }

    private void addNotificationToSharedPreference(String id) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Copy the stored set so the change is detected and written
        Set<String> notification = new HashSet<>(settings.getStringSet(NOTIFICATION_ID, new HashSet<>()));
        notification.add(id);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(NOTIFICATION_ID, notification);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    private void showNotification(Notification notification) {

        Intent resultIntent = new Intent(mContext, MainActivity.class);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent resultPendingIntent;
        Bundle bundle = new Bundle();
        bundle.putInt("Id", notification.getId());
        bundle.putString("Date", notification.getPostDate());
        bundle.putString("Title", notification.getNotification());
        bundle.putString("Url", notification.getNotificationUrl());

        // The four fields travel nested in one Bundle under the key "Notification", so the
        // receiving activity must read that bundle rather than top-level extras.
        resultIntent.putExtra("Notification", bundle);
        // The notification id as request code gives each notification its own PendingIntent and bundle.
        resultPendingIntent =
                PendingIntent.getActivity(
                        mContext.getApplicationContext(),
                        notification.getId(),
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // The server text becomes the title and the body is fixed to the app name; auto-cancel
        // dismisses the notification when it is tapped.
        mNotificationBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.notification)
                .setAutoCancel(true)
                .setContentText("ZenmeNix")
                .setContentTitle(notification.getNotification())
                .setContentIntent(resultPendingIntent);
        // Posting with the server id means a second notify with the same id replaces the earlier
        // one instead of adding another.
        mNotificationManager.notify(notification.getId(), mNotificationBuilder.build());
    }

    /**
     * Any JSONException stops the loop but keeps what was already parsed: if the third entry lacks
     * "post_date", the first two are returned, and a missing "userlist" yields an empty list.
     */
    private List<Notification> parseNotificationResponse(JSONObject response) {

        List<Notification> notificationList = new ArrayList<>();
        try {
            JSONArray jarray = response.getJSONArray("userlist");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject object = jarray.getJSONObject(i);
                Notification notification = new Notification
                        (object.getInt("id"),
                                object.getString("notification"),
                                object.getString("notification_url"),
                                object.getString("post_date"));
                notificationList.add(notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notificationList;
    }
}
