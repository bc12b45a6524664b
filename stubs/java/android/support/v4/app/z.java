// Stand-in for the support library's NavUtils (up navigation), built on the framework Activity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public final class z {
    private z() {
    }

    /** Navigates up to the parent activity that the manifest names. */
    public static void a(Activity activity) {
        b(activity, activity.getParentActivityIntent());
    }

    /** Navigates up to the given intent. */
    public static void b(Activity activity, Intent upIntent) {
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.navigateUpTo(upIntent);
    }
}
