/*
 * Plays a scripted session of the slot game in one Robolectric test. run points the SDK and the
 * game at the local servers and prepares the host, then calls tap and report for each listed step.
 * tap acts on the current MainActivity or its dialog, lets the game's timers run, and then has
 * hostPart answer whatever the game asked the phone to start. report compares toasts, dialogShown
 * and notifications with what it saw last time, so each step prints only what is new. controller
 * and activity are replaced on relaunch, so later steps always work on the newest activity.
 */
package com.bravenex.and.jewels.slots;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selvanex.hypernetwork.ads.HadConstants;
import com.selvanex.hypernetwork.ads.internal.interstitial.HadNetworkActivity;
import com.bravenex.and.jewels.slots.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import host.AndroidHost;
import standins.AdServerStandIn;
import standins.PlayStoreBillingStandIn;
import standins.SyncServerStandIn;

/**
 * The game's start: launches MainActivity on a phone made of Robolectric and the stand-ins, then
 * performs the taps listed in the "taps" system property, comma separated:
 * a view id name (btn_spin, btn_betone, btn_betmax, btn_highscore, btn_buy_coins), screen (a touch
 * on the screen), dialog-positive, dialog-negative, dialog-neutral (a button of the dialog on
 * screen), back, relaunch (close the game and open it again), reinstall (clear its data, then open
 * it) and day (a day passes: due alarms go off). After each step it prints the bet, credits and
 * winnings, any new toast, dialog or notification, what the game opened, and writes a screenshot
 * to target/game-NN-step.png. Run it with: mvn test -Dtest=GameStart -Dtaps=btn_spin,screen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
    private PlayStoreBillingStandIn store;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Counts reported steps, starting at 1 for launch. Screenshots taken in hostPart still carry
     * the previous step's number, because tap runs before report increments it.
     */
    private int step;
    /**
     * The number of toasts already printed.
     */
    private int toasts;
    /**
     * The dialog printed last. A dialog that stays open across steps is printed only once.
     */
    private Dialog dialogShown;
    /**
     * The number of notifications already printed. Anything posted after that index counts as new.
     */
    private int notifications;

    @Test
    public void run() throws Exception {
        AdServerStandIn adServer = new AdServerStandIn();
        SyncServerStandIn syncServer = new SyncServerStandIn();
        // Both URLs are set before the first launch, so the game's first requests already reach
        // the local servers.
        HadConstants.adServerUrl = adServer.baseUrl();
        Constants.syncServerUrl = syncServer.baseUrl();
        store = AndroidHost.installPlayStore();
        AndroidHost.giveDeviceId();
        AndroidHost.playAnyMedia(3000);

        launch();
        report("launch");
        // An unset property gives a single empty entry, and entries that are blank or only spaces
        // are skipped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                tap(tap.trim());
                report(tap.trim());
            }
        }
        // The activity is closed before the servers stop, so anything the game sends while closing
        // still finds them running.
        controller.pause().stop().destroy();
        print("game closed");
        adServer.stop();
        syncServer.stop();
    }

    private static void print(String line) {
        System.out.println("[GameStart] " + line);
    }

    private void launch() {
        // setup drives the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AndroidHost.runFor(2000);
    }

    private void tap(String tap) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogOnScreen = dialog != null && dialog.isShowing();
        // Dialog buttons are pressed only on a showing AlertDialog. Any other dialog- step is
        // reported as having nothing to press.
        if (tap.startsWith("dialog-") && dialogOnScreen && dialog instanceof AlertDialog) {
            // Any dialog- word other than positive or negative, such as dialog-neutral, picks the
            // neutral button.
            int which = tap.equals("dialog-positive") ? DialogInterface.BUTTON_POSITIVE
                    : tap.equals("dialog-negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
            ((AlertDialog) dialog).getButton(which).performClick();
        } else if (tap.startsWith("dialog-")) {
            print("no dialog on screen");
        } else if (tap.equals("back")) {
            // Like the system back key, back cancels an open dialog first and reaches the activity
            // only when none is showing.
            if (dialogOnScreen) {
                dialog.cancel();
            } else {
                activity.onBackPressed();
            }
        } else if (tap.equals("screen")) {
            View target = activity.findViewById(R.id.txt_winnings);
            int[] at = new int[2];
            target.getLocationInWindow(at);
            long now = SystemClock.uptimeMillis();
            // The touch goes through the activity at 5 px inside the winnings text's top-left
            // corner. The up event comes 50 ms after the down event, so it reads as a tap.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        } else if (tap.equals("relaunch") || tap.equals("reinstall")) {
            // The old activity is destroyed before its data is cleared or a new one is built.
            controller.pause().stop().destroy();
            if (tap.equals("reinstall")) {
                Context app = RuntimeEnvironment.getApplication();
                File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs");
                // list() returns null when the directory is missing, so an empty array stands in
                // and nothing is deleted.
                for (String file : prefs.list() == null ? new String[0] : prefs.list()) {
                    // deleteSharedPreferences takes the name without its .xml suffix.
                    app.deleteSharedPreferences(file.replace(".xml", ""));
                }
            }
            launch();
        } else if (tap.equals("day")) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            // Every scheduled alarm is fired, whatever its trigger time.
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                alarms.fireAlarm(alarm);
            }
        } else {
            // getIdentifier returns 0 for an unknown name, and that becomes the "no view named"
            // message rather than a lookup.
            int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            if (view == null) {
                print("no view named " + tap);
            } else if (!view.isEnabled()) {
                print(tap + " is disabled");
            } else {
                view.performClick();
            }
        }
        // the reels stop within 3 s; the won figures then count up for about 2 s
        AndroidHost.runFor(3000);
        // Fifty passes of 100 ms let the count-up finish. Each pass also sleeps 40 ms of real
        // time, so work on other threads can complete between passes.
        for (int wait = 0; wait < 50; wait++) {
            AndroidHost.runFor(100);
            Thread.sleep(40);
        }
        hostPart();
    }

    /** What the phone does with what the game asked for: ads, the store's purchase screen, other apps. */
    private void hostPart() throws Exception {
        if (AndroidHost.answerPurchase(activity, store)) {
            // -1 is the value of Activity.RESULT_OK, so it reads as paid.
            print("the store's purchase screen answered " + (store.buyResultCode() == -1 ? "paid" : "not paid"));
            AndroidHost.runFor(1000);
        }
        Intent intent;
        // Every activity start the game recorded is taken in order. Each intent is consumed, so
        // the next step sees only new ones.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(HadNetworkActivity.class.getName())) {
                // The ad activity is built from the game's own intent, so it gets the extras the
                // SDK put there.
                HadNetworkActivity ad = Robolectric.buildActivity(HadNetworkActivity.class, intent).setup().get();
                print("ad shown full screen");
                View close = ad.findViewById(9999);
                // The close view is waited for before the screenshot and the click, because
                // clicking it before it shows would not close the ad.
                AndroidHost.runUntil(() -> close.getVisibility() == View.VISIBLE);
                screenshot(ad, "ad");
                close.performClick();
                print("ad closed");
                AndroidHost.runFor(1000);
            } else {
                print("the game opened " + intent.getAction() + " " + (intent.getDataString() == null ? "" : intent.getDataString())
                        + (intent.getExtras() == null ? "" : " " + intent.getExtras().toString()));
            }
        }
    }

    private void report(String tap) throws Exception {
        // Incremented first, so launch is reported as step 1.
        step++;
        print(String.format("step %d %s: bet=%s credits=%s winnings=%s", step, tap, text(R.id.txt_bet),
                text(R.id.txt_credits), text(R.id.txt_winnings)));
        // Only the latest toast's text is printed. Two toasts within one step show as the second
        // one only.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            print("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The identity check against dialogShown keeps a dialog that stayed open from being
        // printed again.
        if (dialog != null && dialog.isShowing() && dialog != dialogShown && dialog instanceof AlertDialog) {
            dialogShown = dialog;
            AlertDialog alert = (AlertDialog) dialog;
            print("  dialog: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
                // A button is printed only when it exists and is visible.
                if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE) {
                    print("    button: " + alert.getButton(which).getText());
                }
            }
        }
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Math.min keeps subList valid when the list is shorter than last time, for example after
        // a reinstall; nothing is printed then.
        for (Notification notification : posted.subList(Math.min(notifications, posted.size()), posted.size())) {
            print("  notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        notifications = posted.size();
        screenshot(activity, tap);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void screenshot(android.app.Activity shown, String name) throws Exception {
        // The step is padded to two digits, so step 3 with btn_spin writes
        // target/game-03-btn_spin.png and files sort in step order.
        File file = new File(String.format("target/game-%02d-%s.png", step, name));
        AndroidHost.screenshot(shown, file);
        print("  screenshot " + file);
    }
}
