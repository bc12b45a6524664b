// Stand-in for the support library's NotificationCompat: its builder `d` builds a framework
// Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class ad {
    public static class d {
        private final Notification.Builder builder;
        private int flags;
        /** The content intent. */
        public PendingIntent d;
        /** The accent colour. */
        public int z;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** The small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** The title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** The text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** The time shown. */
        public d a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** The sound. */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Sets a Notification.FLAG_* flag. */
        public void b(int flag) {
            flags |= flag;
        }

        /** Builds the notification. */
        public Notification b() {
            builder.setContentIntent(d);
            builder.setColor(z);
            Notification notification = builder.build();
            notification.flags |= flags;
            return notification;
        }
    }
}
