// Stand-in for the support library's ActivityCompat (the served support-v4 r7 lacks this member):
// the permission check asks the context.
package android.support.v4.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
