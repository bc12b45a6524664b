// Stand-in for the support library's AppCompatActivity, built on the FragmentActivity stand-in.
package android.support.v7.app;

import android.support.v4.app.k;

public class e extends k {
    /** The AppCompat delegate. */
    public f c() {
        return new f(this);
    }
}
