/*
 * Entry activity: each onCreate reschedules the hourly AlarmReceiver broadcast, then shows a
 * RecyclerView of at most one notification, rebuilt from the "Notification" bundle extra when a
 * notification tap started the activity.
 */
package com.zenmenix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zenmenix.adapter.NotificationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: schedules the repeating alarm that reaches AlarmReceiver, and lists the
 * notification whose bundle opened it, if any.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleAlarm();

        List<Notification> notificationList = new ArrayList<>();
        // Null on a plain launch, which leaves the list empty; keys missing from a present bundle
        // come back as 0 or null.
        Bundle bundle = getIntent().getBundleExtra("Notification");
        if (bundle != null) {
            notificationList.add(new Notification(bundle.getInt("Id"), bundle.getString("Title"),
                    bundle.getString("Url"), bundle.getString("Date")));
        }
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new NotificationAdapter(this, notificationList));
        setContentView(recyclerView);
    }

    private void scheduleAlarm() {
        // The same request code and intent every time, so each onCreate gets the same
        // PendingIntent and setRepeating replaces the earlier alarm rather than adding a second
        // one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // First delivery right away, then hourly, waking the device if it sleeps.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_HOUR, alarmIntent);
    }
}
