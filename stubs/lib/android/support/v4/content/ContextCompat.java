// Stand-in for the support library's ContextCompat.checkSelfPermission, which support-v4 r7 (the
// newest served) lacks: hands on to the framework's own call.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		// No null check, where the support library throws.
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
