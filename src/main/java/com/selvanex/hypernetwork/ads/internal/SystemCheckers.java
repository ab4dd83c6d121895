/*
 * Static device-state checks used by the ad code. The root check combines three probes: a
 * Superuser.apk file at a fixed system path, the "test-keys" marker in the build tags, and a file
 * named "su" in any PATH directory. The screen check reports the device as on when it is
 * interactive, or when input is not locked by the keyguard, or when the given activity's window
 * may show over the lock screen. The class keeps no state, so calls can come in any order.
 */
package com.selvanex.hypernetwork.ads.internal;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class SystemCheckers {

    /**
     * Walks each colon-separated PATH entry that exists and is a directory, and returns true at
     * the first file named exactly "su". Directories whose listing comes back null are skipped.
     */
    private static boolean hasSuBinaryOnPath() {
        for (String pathDirectory : System.getenv("PATH").split(":")) {
            File directory = new File(pathDirectory);
            if (directory.exists() && directory.isDirectory()) {
                final File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().equals("su")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // Build.TAGS may be null, hence the check; the match is a substring test, so any tag
        // string containing "test-keys" counts.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuperuserApk() {
        return new File("/system/app/Superuser.apk").exists();
    }

    public static boolean isDeviceRooted() {
        // Short-circuit order runs the cheap file and string checks before the PATH scan, which
        // lists directory contents.
        return hasSuperuserApk() || hasTestKeys() || hasSuBinaryOnPath();
    }

    public static boolean isScreenTurnedOn(Context context) {
        // Without a context the screen is assumed to be on
        if (context == null) {
            return true;
        }
        try {
            final PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            // From API 20 on, isInteractive decides the quick answer; a non-interactive device
            // still goes on to the keyguard checks below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                if (powerManager.isInteractive()) {
                    return true;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) return false;
                // Older APIs use isScreenOn for the same quick answer.
                if (powerManager.isScreenOn()) return true;
            }
            boolean isKeyguardShown = false;
            if (context instanceof Activity) {
                final Window window = ((Activity) context).getWindow();
                if (window != null) {
                    final int activityFlags = window.getAttributes().flags;
                    // Either flag means this activity may appear over or dismiss the lock screen,
                    // so a showing keyguard does not hide it.
                    isKeyguardShown = (activityFlags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0 ||
                            (activityFlags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
                }
            }
            final KeyguardManager keyguardManager = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
            // True when the keyguard does not restrict input, or when the activity shows over it;
            // for example, a non-interactive device with no restricting keyguard still returns
            // true here.
            if (!keyguardManager.inKeyguardRestrictedInputMode() || isKeyguardShown) {
                return true;
            }
        } catch (Exception e) {
            // Do nothing
        }
        // Reached when a check throws, for example on a null system service, or when the keyguard
        // restricts input and the activity cannot show over it.
        return false;
    }

}
