/*
 * Robolectric tests of the slot game's record sync, in-app billing setup and purchase signature
 * checks. Each test creates fresh adServer and syncServer objects, points HadConstants.adServerUrl
 * and Constants.syncServerUrl at their base URLs and stops them in tearDown. AndroidHost.runUntil
 * and runFor let queued and background work run, and the asserts check runUntil's boolean result.
 * Billing is checked twice: with no store installed, and with one from installPlayStore that
 * answers purchases signed by different keys.
 */
package com.bravenex.and.jewels.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;

import com.bravenex.and.jewels.slots.purchase.IabHelper;
import com.bravenex.and.jewels.slots.purchase.IabResult;
import com.bravenex.and.jewels.slots.sync.RecordAsync;
import com.bravenex.and.jewels.slots.sync.RestoreAsync;
import com.bravenex.and.jewels.slots.utils.Constants;
import com.bravenex.and.jewels.slots.utils.Session;
import com.selvanex.hypernetwork.ads.HadConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;
import standins.AdServerStandIn;
import standins.PlayStoreBillingStandIn;
import standins.SyncServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    private AdServerStandIn adServer;
    private SyncServerStandIn syncServer;
    private Context context;

    @Before
    public void setUp() throws Exception {
        adServer = new AdServerStandIn();
        syncServer = new SyncServerStandIn();
        // These static fields are set before any activity or task is built, so the app's requests
        // go to these servers.
        HadConstants.adServerUrl = adServer.baseUrl();
        Constants.syncServerUrl = syncServer.baseUrl();
        context = RuntimeEnvironment.getApplication();
        AndroidHost.playAnyMedia(1000);
    }

    @After
    public void tearDown() {
        adServer.stop();
        syncServer.stop();
    }

    @Test
    public void recordIsSentButNothingIsRestoredOfflineOrForAnUnknownDevice() {
        // The device id is taken first so the record can be looked up under it afterwards.
        String device = AndroidHost.giveDeviceId();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.setCredits(777);
        new RecordAsync(activity).execute();
        // The record goes out on a background task, so the test waits until the server has stored
        // it, then checks that the JSON holds the credits.
        assertTrue(AndroidHost.runUntil(() -> syncServer.record(device) != null));
        assertTrue(syncServer.record(device).contains("\"credits\":777"));

        // Credits are lowered to 10 so that a restore writing 777 back would show up in the
        // assertions.
        Session.setCredits(10);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device appear offline to the restore.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        restoreChangesNothing(activity);

        // Connectivity comes back, and giveDeviceId is called again before the second restore,
        // which must also leave credits at 10.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        AndroidHost.giveDeviceId();
        restoreChangesNothing(activity);
    }

    private static void restoreChangesNothing(Activity activity) {
        // The test waits for the FINISHED status, which AsyncTask sets after onPostExecute, so the
        // credits check sees whatever the restore did.
        AsyncTask<Void, Void, ?> restore = new RestoreAsync(activity).execute();
        assertTrue(AndroidHost.runUntil(() -> restore.getStatus() == AsyncTask.Status.FINISHED));
        assertEquals(10, Session.getCredits());
    }

    @Test
    public void setupWithoutStoreFindsBillingUnavailable() {
        IabResult[] result = new IabResult[1];
        // No store is installed in this test. A one-element array lets the lambda store the
        // callback's result.
        new IabHelper(context, "key").startSetup(r -> result[0] = r);
        AndroidHost.runFor(100);
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result[0].getResponse());
    }

    @Test
    public void purchaseCountsOnlyWhenPaidAndItsSignatureVerifies() throws Exception {
        // The store is installed before the helper so that setup finds it.
        PlayStoreBillingStandIn store = AndroidHost.installPlayStore();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // storeKey's public half, X.509-encoded and in Base64, becomes the helper's key. otherKey
        // signs a purchase that must be rejected.
        generator.initialize(1024);
        KeyPair storeKey = generator.generateKeyPair();
        KeyPair otherKey = generator.generateKeyPair();
        IabHelper helper = new IabHelper(context, Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP));
        IabResult[] setup = new IabResult[1];
        helper.startSetup(r -> setup[0] = r);
        assertTrue(AndroidHost.runUntil(() -> setup[0] != null && setup[0].isSuccess()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<Integer> results = new ArrayList<>();
        String json = "{\"productId\":\"coins_1500\",\"purchaseToken\":\"t1\",\"developerPayload\":\"tag\"}";
        // There are three rounds. With a null signer no answer is queued and the flow ends as user
        // cancelled. With otherKey the signature fails against storeKey's public key. With
        // storeKey the purchase is OK. The expected list follows this order.
        for (KeyPair signer : new KeyPair[]{null, otherKey, storeKey}) {
            if (signer != null) {
                // The signature covers the exact UTF-8 bytes of json, which is the same string the
                // store returns as purchase data.
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(signer.getPrivate());
                signature.update(json.getBytes("UTF-8"));
                store.answerNextBuyPaid(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            }
            // Request code 7 ties this launch to the handleActivityResult call below, and "tag"
            // matches the developerPayload in json.
            helper.launchPurchaseFlow(activity, "coins_1500", "inapp", 7, (result, purchase) -> results.add(result.getResponse()), "tag");
            assertTrue(helper.handleActivityResult(7, store.buyResultCode(), store.buyResultData()));
        }
        assertEquals(List.of(IabHelper.IABHELPER_USER_CANCELLED, IabHelper.IABHELPER_VERIFICATION_FAILED,
                IabHelper.BILLING_RESPONSE_RESULT_OK), results);
    }
}
