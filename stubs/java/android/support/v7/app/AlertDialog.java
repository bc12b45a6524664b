// Stand-in for the support library's AlertDialog: its Builder keeps the dialog's parameters and
// shows a framework AlertDialog built from them.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder {
        /** The dialog's parameters, which callers also set directly. */
        public final AlertController.AlertParams a;

        /** The dialog theme, 0 for the context's default. */
        private final int theme;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            a = new AlertController.AlertParams(context);
            this.theme = theme;
        }

        /** Sets the title. */
        public Builder a(CharSequence title) {
            a.f = title;
            return this;
        }

        /** Sets the message. */
        public Builder b(CharSequence message) {
            a.h = message;
            return this;
        }

        /** Builds the dialog from the parameters and shows it. */
        public android.app.AlertDialog b() {
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(a.a, theme)
                    .setIcon(a.c)
                    .setTitle(a.f)
                    .setMessage(a.h)
                    .setPositiveButton(a.i, a.j)
                    .setNegativeButton(a.k, a.l)
                    .create();
            dialog.show();
            return dialog;
        }
    }
}
