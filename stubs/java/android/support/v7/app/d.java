// Stand-in for the support library's AlertDialog under its other name: its builder a_2 is the
// AlertDialog.Builder stand-in, built with a dialog theme.
package android.support.v7.app;

import android.content.Context;

public class d {
    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public a_2 a(CharSequence title) {
            super.a(title);
            return this;
        }

        @Override
        public a_2 b(CharSequence message) {
            super.b(message);
            return this;
        }
    }
}
