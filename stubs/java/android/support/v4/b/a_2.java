// Stand-in for the support library's AsyncTaskLoader: loads on a background thread and delivers on the main thread.
package android.support.v4.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class a_2<D> extends d<D> {
    public a_2(Context context) {
        super(context);
    }

    /** Loads the data, off the main thread. */
    public abstract D d();

    @Override
    protected void onForceLoad() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final D data = d();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(data);
                    }
                });
            }
        }, "a_2 loader").start();
    }
}
