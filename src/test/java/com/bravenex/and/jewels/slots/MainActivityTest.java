/*
 * End-to-end Robolectric tests of MainActivity: spinning and bets, payouts and counters, scores
 * and sign-in, video ads and their fallback, purchases, the rating prompt, the daily reminder,
 * record restore and analytics events. setUp creates fresh adServer and syncServer objects,
 * installs the billing store and takes a device id, and most tests then call launch. Several tests
 * overwrite the shared static Constants.items to force reel results, so tearDown copies the saved
 * symbols back. Helpers wait on visible state where they can: settle waits until the spin button
 * is enabled and both counters match Session.
 */
package com.bravenex.and.jewels.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravenex.and.jewels.slots.gold.GoldType;
import com.bravenex.and.jewels.slots.utils.Constants;
import com.bravenex.and.jewels.slots.utils.Session;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Event;
import com.google.android.gms.games.Games;
import com.selvanex.hypernetwork.ads.HadConstants;
import com.selvanex.hypernetwork.ads.internal.interstitial.HadNetworkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AndroidHost;
import standins.AdServerStandIn;
import standins.PlayStoreBillingStandIn;
import standins.SyncServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A copy of the reel symbols, taken when the test instance is created and before any test
     * changes them.
     */
    private final GoldType[] reel = Constants.items.clone();
    private AdServerStandIn adServer;
    private SyncServerStandIn syncServer;
    private PlayStoreBillingStandIn store;
    private String device;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn();
        syncServer = new SyncServerStandIn();
        HadConstants.adServerUrl = adServer.baseUrl();
        Constants.syncServerUrl = syncServer.baseUrl();
        store = AndroidHost.installPlayStore();
        device = AndroidHost.giveDeviceId();
        AndroidHost.playAnyMedia(1500);
    }

    @After
    public void tearDown() {
        // The values are copied back into the same array instead of being reassigned, because the
        // app reads the array object that Constants.items refers to.
        System.arraycopy(reel, 0, Constants.items, 0, reel.length);
        adServer.stop();
        syncServer.stop();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Gives work started during setup one second to run before the test acts.
        AndroidHost.runFor(1000);
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a button and lets the reels stop and the won figures count up. */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private void settle() {
        // Once the button is enabled and both texts equal the Session values, the spin and its
        // count-up are over.
        AndroidHost.runUntil(() -> activity.findViewById(R.id.btn_spin).isEnabled()
                && shown(R.id.txt_credits).equals("" + Session.getCredits())
                && shown(R.id.txt_winnings).equals("" + Session.getWinnings()));
    }

    private void touchScreen() {
        long now = SystemClock.uptimeMillis();
        // Sends only an ACTION_DOWN at (10, 10), which is enough for the activity's touch
        // handling.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Lets the app run until the given real time has passed, so that a count-up or request that would change something has done so. */
    private static void runForRealTime(long ms) {
        // Measured in real nanoseconds, not looper time, so timers that depend on the wall clock
        // get their chance to fire.
        long end = System.nanoTime() + ms * 1_000_000;
        while (System.nanoTime() < end) {
            AndroidHost.runFor(100);
        }
    }

    private List<String> openedActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        // Each call removes the intent it returns, so this drains the queue and later calls see
        // only newer starts. An explicit intent is listed by its class name, any other by its
        // action and data.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            actions.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString());
        }
        return actions;
    }

    @Test
    public void launchGivesFirstRunCreditsShowsFiguresAndThreeReels() {
        launch();
        // On first run there are 250 credits, a bet of 1, no winnings and three reels.
        assertEquals("250", shown(R.id.txt_credits));
        assertEquals("1", shown(R.id.txt_bet));
        assertEquals("0", shown(R.id.txt_winnings));
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.layout_slot)).getChildCount());
    }

    @Test
    public void spinTakesBetThenPaysByTableWithScoresAndJackpotSplash() {
        // With every symbol set to JACKPOT, each spin lands three jackpots.
        Arrays.fill(Constants.items, GoldType.JACKPOT);
        launch();
        activity.findViewById(R.id.btn_spin).performClick();
        // The bet is taken at once, 250 - 1 = 249, and betting stays disabled while the reels run.
        assertEquals("249", shown(R.id.txt_credits));
        assertFalse(activity.findViewById(R.id.btn_betone).isEnabled());
        settle();

        // Three jackpots at a bet of 1 pay 250, so credits reach 249 + 250 = 499 and the high
        // score becomes 250.
        assertEquals(250, Session.getWinnings());
        assertEquals("499", shown(R.id.txt_credits));
        assertEquals(250, Session.getHighScore());
        assertEquals(R.drawable.splash_jackpot, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.img_splash))
                .getDrawable()).getCreatedFromResId());
        assertTrue(Games.Achievements.unlocked.contains(activity.getString(R.string.achievement_total_credits_100)));
        assertTrue(Games.Leaderboards.scores.get(activity.getString(R.string.leaderboard_top_high_score)) >= 250);
    }

    @Test
    public void betOneGoesOneTwoThreeOne() {
        launch();
        List<String> bets = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tap(R.id.btn_betone);
            bets.add(shown(R.id.txt_bet));
        }
        // Betting starts at 1 and steps to 2 and 3, then wraps back to 1.
        assertEquals(List.of("2", "3", "1"), bets);
    }

    @Test
    public void betMaxBetsThreeAndSpins() {
        Arrays.fill(Constants.items, GoldType.BAR);
        launch();
        tap(R.id.btn_betmax);
        assertEquals("3", shown(R.id.txt_bet));
        // Three BARs at a bet of 3 pay 30, so credits reach 250 - 3 + 30 = 277.
        assertEquals(30, Session.getWinnings());
        assertEquals("277", shown(R.id.txt_credits));
    }

    @Test
    public void fiveCreditsOrFewerToastAndRefill() {
        launch();
        Session.setCredits(5);
        tap(R.id.btn_spin);
        assertEquals("You have 5 credits left", ShadowToast.getTextOfLatestToast());
        // After the toast, the counter shows 250 again.
        assertEquals("250", shown(R.id.txt_credits));
    }

    @Test
    public void touchWhileWinSoundPlaysShowsFinalFigures() {
        Arrays.fill(Constants.items, GoldType.JACKPOT);
        launch();
        // Bet max spins at once with a bet of 3. The jackpot pays 750, so credits reach 250 - 3 +
        // 750 = 997.
        activity.findViewById(R.id.btn_betmax).performClick();
        AndroidHost.runUntil(() -> activity.findViewById(R.id.btn_spin).isEnabled());
        // The touch comes while the figures are still counting up, and both must jump straight to
        // their final values.
        touchScreen();
        assertEquals("750", shown(R.id.txt_winnings));
        assertEquals("997", shown(R.id.txt_credits));
        // After 2.5 s of real time the figures are checked again to confirm nothing was added
        // twice.
        runForRealTime(2500);
        assertEquals("750", shown(R.id.txt_winnings));
        assertEquals("997", shown(R.id.txt_credits));
        // collected: the sound is over, so the next tap spins again
        activity.findViewById(R.id.btn_spin).performClick();
        // The next spin takes the bet of 3: 997 - 3 = 994.
        assertEquals("994", shown(R.id.txt_credits));
    }

    @Test
    public void highScoreRecordsNamedPlayerAndOpensBoardsOrPromptsSignIn() {
        launch();
        // With the client disconnected and no name set, tapping high score shows the not-signed-in
        // dialog. After a second of real time no record has been sent.
        activity.getApiClient().disconnect();
        Session.setName("");
        tap(R.id.btn_highscore);
        assertEquals(activity.getString(R.string.gamehelper_not_loged_in),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        runForRealTime(1000);
        assertNull(syncServer.record(device));

        AndroidHost.runUntil(() -> activity.getGameHelper().isSignedIn());
        // Drains the starts made so far, so only the ones caused by the next tap are checked.
        openedActions();
        tap(R.id.btn_highscore);
        assertTrue(AndroidHost.runUntil(() -> syncServer.record(device) != null));
        // A record is sent under the device id and carries the player name "Local Player". Both
        // the leaderboard and the achievements screens are opened.
        assertTrue(syncServer.record(device).contains("Local Player"));
        List<String> opened = openedActions();
        assertTrue(opened.contains("com.google.android.gms.games.SHOW_LEADERBOARD null"));
        assertTrue(opened.contains("com.google.android.gms.games.SHOW_ACHIEVEMENTS null"));
    }

    private void chooseInBuyDialog(int which) {
        tap(R.id.btn_buy_coins);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Leaves half a second for the chosen option to act.
        AndroidHost.runFor(500);
    }

    @Test
    public void watchedVideoAddsItsReward() {
        launch();
        // both video ads have fetched their VAST and the media is cached
        AndroidHost.runUntil(() -> adServer.requests().stream().filter(r -> r.startsWith("/v2/vast/")).count() >= 2
                && adServer.requests().contains("/v2/media/ad.mp4"));
        AndroidHost.runFor(1000);
        chooseInBuyDialog(DialogInterface.BUTTON_NEGATIVE);
        // The reward raises credits from 250 to 350.
        HadNetworkActivity ad = AndroidHost.startRequested(HadNetworkActivity.class);
        assertTrue(AndroidHost.runUntil(() -> Session.getCredits() == 350));
        assertEquals("350", shown(R.id.txt_credits));
        ad.finish();
    }

    @Test
    public void withoutLoadedVideoFallsBackToAppLovinWhichHasNoAdThenReloadsTheVideo() throws Exception {
        // The port is bound and then closed, so the ad URL points at a port nothing listens on and
        // the first ad loads fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            HadConstants.adServerUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/v2/";
        }
        launch();
        // The URL is restored after launch so that the reload after the fallback reaches adServer.
        HadConstants.adServerUrl = adServer.baseUrl();
        chooseInBuyDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(AndroidHost.startRequested(HadNetworkActivity.class));
        assertEquals("250", shown(R.id.txt_credits));
        // The reload is recognized by the request path for the rewarded placement followed by its
        // query string.
        String placement = "/v2/ads/" + activity.getString(R.string.interstitialRewardedVideoAdPlacement) + "?";
        assertTrue(AndroidHost.runUntil(() -> adServer.requests().stream().anyMatch(r -> r.startsWith(placement))));
    }

    @Test
    public void buyingCreditsIsAnsweredUnpaidAndAddsNothing() {
        launch();
        AndroidHost.runFor(500);
        chooseInBuyDialog(DialogInterface.BUTTON_POSITIVE);
        // Credits stay at 250 after the store's answer, and only the "Purchase finished" log entry
        // shows that the answer was handled.
        assertTrue(AndroidHost.answerPurchase(activity, store));
        AndroidHost.runFor(500);
        assertEquals(250, Session.getCredits());
        assertTrue(ShadowLog.getLogsForTag("slotslog").stream().anyMatch(log -> log.msg.startsWith("Purchase finished")));
    }

    @Test
    public void everyFifteenthSpinShowsVideoInterstitial() {
        launch();
        AndroidHost.runFor(2000);
        openedActions();
        // Each openedActions call drains the queue, so every loop pass checks that the last spin
        // opened no interstitial. The touch skips the count-up.
        while (activity.numOfSpin < 15) {
            assertFalse(openedActions().contains(HadNetworkActivity.class.getName()));
            tap(R.id.btn_spin);
            touchScreen();
        }
        // The fifteenth spin opens the interstitial.
        assertTrue(openedActions().contains(HadNetworkActivity.class.getName()));
    }

    @Test
    public void thirdLaunchAsksForRatingThatOpensStorePage() {
        // Three launches, each after destroying the activity before it; the prompt must appear on
        // the third.
        for (int i = 0; i < 3; i++) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            launch();
        }
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Would you like to rate our app?", shadowOf(rate).getMessage().toString());
        openedActions();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.runFor(100);
        // Exactly one start is expected: a VIEW intent for the market page of this package.
        assertEquals(List.of("android.intent.action.VIEW market://details?id=" + activity.getPackageName()), openedActions());
        // this launch loaded no ads, so the video choice falls through to AppLovin and reloads the video
        chooseInBuyDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("250", shown(R.id.txt_credits));
    }

    @Test
    public void dailyReminderIsPostedWhenItsAlarmGoesOff() {
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm repeats every 86,400,000 ms, which is one day.
        assertEquals(86400 * 1000L, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        AndroidHost.runFor(100);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Slots Game", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Play Jewels Slots Now and win Big Jackpot!", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.pause().stop().destroy();
        launch();
        // A new launch clears the posted reminder.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void firstLaunchRestoresSavedCredits() throws Exception {
        // The record is stored with a PUT before launch, so the first launch can restore 1234
        // credits.
        HttpURLConnection put = (HttpURLConnection) new URL(syncServer.baseUrl() + "records/" + device).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("{\"name\":\"Local Player\",\"credits\":1234,\"highScore\":900}".getBytes("UTF-8"));
        }
        assertEquals(200, put.getResponseCode());
        launch();
        assertTrue(AndroidHost.runUntil(() -> shown(R.id.txt_credits).equals("1234")));
    }

    @Test
    public void eventsGoToDeltaDnaAndTheirCodesToTheAdServer() {
        launch();
        List<String> names = new ArrayList<>();
        for (Event event : DDNA.instance().getRecordedEvents()) {
            names.add(event.name);
        }
        assertTrue(names.containsAll(List.of("content", "GoogleGameServices", "onResume")));
        // The ad server must see an events request that carries event code 302 and the events
        // token.
        assertTrue(AndroidHost.runUntil(() -> adServer.requests().stream().anyMatch(r -> r.startsWith("/v2/events?")
                && r.contains("event=302") && r.contains("token=slots-events-token"))));
    }

    @Test
    public void pauseResumeAndDestroy() {
        launch();
        // Events recorded during launch are counted so that only the ones that follow are
        // compared.
        int recorded = DDNA.instance().getRecordedEvents().size();
        controller.pause();
        controller.resume();
        controller.pause().stop().destroy();
        List<Event> events = DDNA.instance().getRecordedEvents();
        List<String> names = new ArrayList<>();
        for (Event event : events.subList(recorded, events.size())) {
            names.add(event.name);
        }
        // Pause, resume, pause and destroy are each recorded in order, and DDNA has stopped by the
        // end.
        assertEquals(List.of("onPause", "onResume", "onPause", "onDestroy"), names);
        assertFalse(DDNA.instance().isStarted());
    }
}
