/*
 * Holds one server notification: its numeric id, message text, link and post date. These are set
 * once by the constructor and only read afterwards through getters.
 */
package com.zenmenix;

public class Notification {

    private int mId;
    private String mNotification;
    private String mNotificationUrl;
    private String mPostDate;

    public Notification(int id, String notification, String notificationUrl, String postDate) {
        mId = id;
        mNotification = notification;
        mNotificationUrl = notificationUrl;
        mPostDate = postDate;
    }

    public int getId() {
        return mId;
    }

    public String getNotification() {
        return mNotification;
    }

    public String getNotificationUrl() {
        return mNotificationUrl;
    }

    public String getPostDate() {
        return mPostDate;
    }
}
