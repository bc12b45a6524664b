// Stand-in for the support library's AppCompatDelegate: gives the activity's action bar.
package android.support.v7.app;

import android.app.Activity;

public class f {
    private final Activity activity;

    f(Activity activity) {
        this.activity = activity;
    }

    /** The action bar, or null when the theme has none. */
    public ActionBar a() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
