/*
 * Stand-in for the Android support library's android.support.v7.app.NotificationCompat, which no
 * registry reachable here serves: its Builder is the framework's Notification.Builder.
 */
package android.support.v7.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
