/*
 * Robolectric tests that run the app against a local HTTP server whose status and body each test
 * sets: they fire MainActivity's alarm, wait for the Volley round trip, then read back the posted
 * notifications, the request the server saw and the activity a notification tap opens.
 */
package com.zenmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ZenmeNixTest {

    /**
     * Prefix of a successful reply; callers append entries and close it with "]}".
     */
    private static final String SUCCESS = "{\"success\":1,\"userlist\":[";
    /**
     * status and reply are set by alarm before each firing and read on the server's thread;
     * request holds the method and query of the last request.
     */
    private static int status;
    private static String reply;
    private static String request;
    private Context context;
    private NotificationManager notificationManager;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery();
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The URL ends at post_date=, and the date reaches the server appended to it, as
        // alarmPostsEachNewNotificationOnce checks.
        System.setProperty("zenmenix.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/?post_date=");
    }

    @Before
    public void startApp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // setup runs onCreate, which schedules the alarm that every test fires.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Fires MainActivity's alarm as AlarmManager would, then waits for Volley's reply. */
    static void fireAlarm(Context context) throws Exception {
        boolean[] finished = {false};
        // Called when the next request finishes, whether it succeeded or failed, so the wait below
        // also ends on HTTP errors.
        RequestQueue.RequestFinishedListener<Object> listener = request -> finished[0] = true;
        RequestQueue queue = VolleyRequestQueue.getInstance(context).getRequestQueue();
        queue.addRequestFinishedListener(listener);
        // Sends the PendingIntent AlarmManager would deliver, which reaches AlarmReceiver.
        scheduledAlarm(context).operation.send();
        // Up to 250 rounds of 20 ms, about five seconds; idling the main looper runs whatever
        // Volley posts to the main thread.
        for (int i = 0; i < 250 && !finished[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        queue.removeRequestFinishedListener(listener);
        assertTrue(finished[0]);
    }

    private List<String> alarm(int status, String reply) throws Exception {
        ZenmeNixTest.status = status;
        ZenmeNixTest.reply = reply;
        fireAlarm(context);
        List<String> posted = new ArrayList<>();
        for (android.app.Notification n : shadowOf(notificationManager).getAllNotifications()) {
            posted.add(n.extras.get(android.app.Notification.EXTRA_TITLE) + "/" + n.extras.get(android.app.Notification.EXTRA_TEXT));
        }
        // Sorted so the comparison does not depend on posting order.
        posted.sort(null);
        return posted;
    }

    private static String entry(int id) {
        return "{\"id\":" + id + ",\"notification\":\"N" + id + "\",\"notification_url\":\"http://u/" + id + "\",\"post_date\":\"2026-12-16\"}";
    }

    @Test
    public void startSchedulesRepeatingAlarmForReceiver() {
        assertEquals(AlarmManager.INTERVAL_HOUR, scheduledAlarm(context).interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(scheduledAlarm(context).operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmPostsEachNewNotificationOnce() throws Exception {
        String reply = SUCCESS + entry(1) + "," + entry(2) + "]}";
        assertEquals(List.of("N1/ZenmeNix", "N2/ZenmeNix"), alarm(200, reply));
        Calendar c = Calendar.getInstance();
        // Month and day are not zero-padded, so month 3, day 5 appears as 3-5; the month gets 1
        // added because Calendar months start at 0.
        assertEquals("POST post_date=" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH), request);

        // Clearing the shade and replaying the same reply must post nothing, so ids that were
        // already posted are not posted again.
        notificationManager.cancelAll();
        assertEquals(List.of(), alarm(200, reply));
    }

    @Test
    public void unsuccessfulRepliesPostNothing() throws Exception {
        // Nothing is posted when success is 0, when success is absent, or when the status is 500,
        // even with a success body.
        assertEquals(List.of(), alarm(200, "{\"success\":0,\"userlist\":[" + entry(1) + "]}"));
        assertEquals(List.of(), alarm(200, "{\"userlist\":[" + entry(1) + "]}"));
        assertEquals(List.of(), alarm(500, SUCCESS + entry(1) + "]}"));
    }

    @Test
    public void entryMissingAFieldStopsParsingThere() throws Exception {
        // An entry that lacks fields ends parsing, so entry 3 after it is dropped while entry 1
        // before it is kept.
        assertEquals(List.of("N1/ZenmeNix"), alarm(200, SUCCESS + entry(1) + ",{\"id\":2}," + entry(3) + "]}"));
    }

    @Test
    public void tapOpensMainActivityListingTheNotification() throws Exception {
        alarm(200, SUCCESS + entry(7) + "," + entry(8) + "]}");
        // Notification ids follow entry ids, so 7 is the first entry's notification.
        shadowOf(notificationManager).getNotification(7).contentIntent.send();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The list has only one row, so findViewById on the activity finds that row's views.
        assertEquals("N7", ((TextView) activity.findViewById(R.id.txt_notification)).getText());
        assertEquals("http://u/7", ((TextView) activity.findViewById(R.id.txt_notification_url)).getText());
        assertEquals("2026-12-16", ((TextView) activity.findViewById(R.id.txt_date)).getText());
    }
}
