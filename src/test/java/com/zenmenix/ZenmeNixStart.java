/*
 * Manual run of the whole app flow: it launches MainActivity, fires its alarm, prints every posted
 * notification, taps the one with the highest id and prints the rows of the activity that tap
 * opens. Unlike ZenmeNixTest it neither starts a server nor sets zenmenix.base_url.
 */
package com.zenmenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: plays the host's part against the server at zenmenix.base_url (see README); not a *Test, so `mvn test` skips it. */
@RunWith(RobolectricTestRunner.class)
public class ZenmeNixStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class, context.getPackageManager().getLaunchIntentForPackage("com.zenmenix")).setup();
        // Waits up to about five seconds for Volley to finish the request, success or error, and
        // fails the run if it does not.
        ZenmeNixTest.fireAlarm(context);
        System.out.println();

        StatusBarNotification newest = null;
        for (StatusBarNotification posted : ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            android.app.Notification n = posted.getNotification();
            System.out.println("Posted " + posted.getId() + ": " + n.extras.get(android.app.Notification.EXTRA_TITLE) + " / " + n.extras.get(android.app.Notification.EXTRA_TEXT));
            // The highest id counts as newest; on a tie the first one seen is kept.
            if (newest == null || posted.getId() > newest.getId()) {
                newest = posted;
            }
        }
        if (newest == null) {
            System.out.println("Nothing posted");
            return;
        }
        // Robolectric records the activity start, and getNextStartedActivity hands that intent to
        // a second MainActivity carrying the tapped bundle.
        newest.getNotification().contentIntent.send();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The content frame's only child is the RecyclerView that MainActivity set as its content
        // view.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            System.out.println("Row: " + ((TextView) row.findViewById(R.id.txt_notification)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txt_notification_url)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txt_date)).getText());
        }
    }
}
