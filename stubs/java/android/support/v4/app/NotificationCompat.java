// Stand-in for the support library's NotificationCompat under its unobfuscated name: its Builder
// is the builder `ad.d`.
package android.support.v4.app;

import android.content.Context;
import android.net.Uri;

/**
 * Unlike the support library's NotificationCompat, this stub offers only a Builder overriding five
 * setters.
 */
public class NotificationCompat {
    public static class Builder extends ad.d {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder a(int icon) {
            super.a(icon);
            return this;
        }

        @Override
        public Builder a(CharSequence title) {
            super.a(title);
            return this;
        }

        @Override
        public Builder b(CharSequence text) {
            super.b(text);
            return this;
        }

        @Override
        public Builder a(Uri sound) {
            super.a(sound);
            return this;
        }

        @Override
        public Builder a(long when) {
            super.a(when);
            return this;
        }
    }
}
