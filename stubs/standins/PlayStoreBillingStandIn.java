// Stand-in for the Play Store's billing service, which can't be had here: billing is supported,
// nothing is owned, and every buy is answered unpaid (the purchase screen's answer is "cancelled").
// Only a test's own call to answerNextBuyPaid changes that, for one buy.
package standins;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    /** The intent the app binds to the service with. */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    private static final int RESULT_OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String[] nextPaid;
    private int buyResultCode = Activity.RESULT_CANCELED;
    private Intent buyResultData;

    public PlayStoreBillingStandIn(Context context) {
        this.context = context;
    }

    /** For a test only: the next buy is paid, with this purchase data and signature. */
    public synchronized void answerNextBuyPaid(String purchaseJson, String signature) {
        nextPaid = new String[]{purchaseJson, signature};
    }

    /** The result code the purchase screen of the last buy answered with. */
    public synchronized int buyResultCode() {
        return buyResultCode;
    }

    /** The data the purchase screen of the last buy answered with. */
    public synchronized Intent buyResultData() {
        return buyResultData;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyResultData = new Intent();
        if (nextPaid == null) {
            buyResultCode = Activity.RESULT_CANCELED;
            buyResultData.putExtra("RESPONSE_CODE", USER_CANCELED);
        } else {
            buyResultCode = Activity.RESULT_OK;
            buyResultData.putExtra("RESPONSE_CODE", RESULT_OK);
            buyResultData.putExtra("INAPP_PURCHASE_DATA", nextPaid[0]);
            buyResultData.putExtra("INAPP_DATA_SIGNATURE", nextPaid[1]);
            owned.put(sku, nextPaid);
            nextPaid = null;
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(STORE_PACKAGE).putExtra("sku", sku);
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_OK);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            skus.add(entry.getKey());
            data.add(entry.getValue()[0]);
            signatures.add(entry.getValue()[1]);
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // This matches the token anywhere it appears quoted in the purchase JSON, whereas the Play
        // Store consumes by the purchase's own token.
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            if (entry.getValue()[0].contains("\"" + purchaseToken + "\"")) {
                owned.remove(entry.getKey());
                return RESULT_OK;
            }
        }
        return ITEM_NOT_OWNED;
    }
}
