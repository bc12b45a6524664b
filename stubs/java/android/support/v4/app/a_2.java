// Stand-in for the support library's permission check (ContextCompat / ActivityCompat), handed on to
// the framework's Context.checkPermission.
package android.support.v4.app;

import android.content.Context;
import android.os.Process;

public class a_2 {

    /** Checks a permission of this process: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
