/*
 * Writes an error line to the Android log under one fixed tag.
 */
package drarotro.follow.unfollow.util;

import android.util.Log;

public class MyLog {
    public static void e(String message) {
        Log.e("FollowUnfollow", message);
    }
}
