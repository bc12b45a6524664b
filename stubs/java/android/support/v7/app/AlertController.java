// Stand-in for the support library's AlertController: only its AlertParams, the parameters an
// AlertDialog.Builder collects.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertController {
    public static class AlertParams {
        /** The context the dialog is built in. */
        public final Context a;
        /** Icon resource id, 0 for none. */
        public int c;
        /** Title and message. */
        public CharSequence f;
        public CharSequence h;
        /** Positive button text and listener. */
        public CharSequence i;
        public DialogInterface.OnClickListener j;
        /** Negative button text and listener. */
        public CharSequence k;
        public DialogInterface.OnClickListener l;

        public AlertParams(Context context) {
            a = context;
        }
    }
}
