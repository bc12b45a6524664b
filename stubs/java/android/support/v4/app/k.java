// Stand-in for the support library's FragmentActivity, built on the framework Activity.
package android.support.v4.app;

import android.app.Activity;

public class k extends Activity {
    public o getSupportFragmentManager() {
        return new o(getFragmentManager());
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }
}
