/*
 * Wraps the Play Store in-app billing service, version 3. startSetup binds to the service and must
 * report success before any other operation, because each operation first checks setupDone.
 * launchPurchaseFlow, queryInventoryAsync and consumeAsync share one asyncInProgress flag, so
 * starting a second operation while one is open throws IllegalStateException. A purchase stays
 * open until the activity passes its result to handleActivityResult. Inventory and consume work
 * run on a new thread and post their listener call back to the main thread through handler.
 * Purchase data is accepted only after verifyPurchase checks its signature against the key given
 * to the constructor.
 */
package com.bravenex.and.jewels.slots.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing (version 3) through the Play Store's billing service: setup, the inventory, the
 * purchase flow and consuming. Purchase data counts only when its signature verifies against the
 * public key the helper was given. One asynchronous operation runs at a time.
 */
public class IabHelper {
	/**
	 * Codes from 0 up are the store's own, and the helper's codes start at -1001 so the two never
	 * collide; getResponseDesc maps both kinds back to text.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Indexed directly by the store's response code, so the entry order must match the codes; for
	 * example, code 7 gives "Item Already Owned".
	 */
	private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
			"Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};
	/**
	 * Indexed by -code - 1000; the empty entry 0 pads the array so that -1001 lands on entry 1.
	 */
	private static final String[] HELPER_DESCRIPTIONS = {"", "Remote exception during initialization",
			"Bad response received", "Purchase signature verification failed", "Send intent failed",
			"User cancelled", "Unknown purchase response", "Missing token"};

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final String signatureBase64;
	/**
	 * Bound to the main looper so that listeners of work started on worker threads are still
	 * called on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private boolean setupDone;
	/**
	 * Read and written only through the synchronized flag methods, because worker threads clear it
	 * while the main thread may be setting it.
	 */
	private boolean asyncInProgress;
	/**
	 * Set when the service connects, and cleared on disconnect or dispose.
	 */
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * Holds -1 until a purchase flow stores the caller's code; handleActivityResult compares
	 * against it so it claims only its own result.
	 */
	private int purchaseRequestCode = -1;
	/**
	 * Kept from launchPurchaseFlow, together with purchaseListener, for handleActivityResult,
	 * which builds the Purchase with this type.
	 */
	private String purchasingItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// The application context keeps the binding and the package lookups independent of any one
		// activity's lifetime.
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void logDebug(String message) {
		if (debugLogging) {
			Log.d("IabHelper", message);
		}
	}

	/**
	 * Store codes index RESPONSE_DESCRIPTIONS directly, and helper codes are folded by -code -
	 * 1000. For example, 3 gives "3:Billing Unavailable" and -1003 gives "-1003:Purchase signature
	 * verification failed". Anything outside both tables, such as 12 or -1008, gives "Unknown".
	 */
	public static String getResponseDesc(int code) {
		if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
			return code + ":" + RESPONSE_DESCRIPTIONS[code];
		}
		if (code <= -1000 && -code - 1000 < HELPER_DESCRIPTIONS.length) {
			return code + ":" + HELPER_DESCRIPTIONS[-code - 1000];
		}
		return code + ":Unknown";
	}

	/**
	 * Binds to the Play Store's billing service and checks that it supports in-app items; with no
	 * store on the device, setup finishes as billing unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// ServiceConnection callbacks arrive on the main thread, so the setup listener is
				// called there too.
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					// Both version 3 and the inapp type must be supported. Any other answer ends
					// setup with that code and leaves setupDone false, so later operations throw.
					int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					setupDone = true;
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				} catch (RemoteException | RuntimeException e) {
					// A failing remote call ends setup with -1001 instead of escaping to the
					// caller as an exception.
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service reference is dropped here; setupDone keeps its value.
				service = null;
			}
		};
		// Limiting the intent to the Play Store package makes it explicit, so only that app's
		// billing service can answer the bind.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When nothing resolves, setup ends at once with code 3 and nothing is bound, so
		// serviceConnection stays null and dispose has nothing to unbind.
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		} else {
			// Stored before binding so that dispose can unbind even if the service has not
			// connected yet.
			serviceConnection = connection;
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	/** Unbinds from the billing service; the helper is not used after this. */
	public void dispose() {
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		service = null;
		// Cleared so that any later operation fails its checkSetupDone.
		setupDone = false;
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/**
	 * Every caller runs checkSetupDone first, so a helper that isn't set up throws without leaving
	 * this flag set.
	 */
	private synchronized void flagStartAsync(String operation) {
		if (asyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation is in progress.");
		}
		asyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	/**
	 * The helper calls this before notifying a listener, so that listener may start the next
	 * operation from its callback.
	 */
	public synchronized void flagEndAsync() {
		asyncInProgress = false;
	}

	/**
	 * Asks the store for the purchase screen of sku; its answer comes back through
	 * handleActivityResult with requestCode.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
			// For example, an owned item comes back as 7, and the listener gets "Unable to buy
			// item (response: 7:Item Already Owned)".
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// The flag is cleared before the listener runs, so the listener can start another
				// operation right away.
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// These three fields are stored before the screen starts because handleActivityResult
			// needs them to build and report the purchase; the async flag stays set until that
			// call.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			purchasingItemType = itemType;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Handles the purchase screen's answer; false for a result that is not the purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request leaves the flag and the listener untouched, so the activity
		// can handle it itself.
		if (requestCode != purchaseRequestCode) {
			return false;
		}
		// Throws if the helper was disposed while the purchase screen was open.
		checkSetupDone("handleActivityResult");
		// Released before any branch below, so the flag is free whatever the outcome.
		flagEndAsync();
		if (data == null) {
			purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as OK, so success here rests on resultCode and on the
		// parsed, verified data.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				purchase = new Purchase(purchasingItemType, purchaseData);
			} catch (JSONException | NullPointerException e) {
				purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// A parsed purchase whose signature fails is still passed along, but with -1003, so
			// only the result tells the listener not to grant it.
			if (!verifyPurchase(signatureBase64, purchaseData, signature)) {
				purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			purchaseListener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Reads the owned purchases off the main thread; only those whose signature verifies are in the
	 * inventory.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					// Only in-app items are requested, and every purchase found is built with that
					// type.
					Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = getResponseCode(owned);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
					} else {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists are paired by index: entry i of one is
						// checked against entry i of the other.
						for (int i = 0; i < data.size(); i++) {
							if (verifyPurchase(signatureBase64, data.get(i), signatures.get(i))) {
								inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i)));
							} else {
								logDebug("Purchase signature verification failed. Not adding item.");
							}
						}
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					// A JSON error stops the loop, yet the purchases added before it are still
					// delivered together with the failure result.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// Cleared before posting, so the listener, running on the main thread, can start
				// the next operation.
				flagEndAsync();
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Tells the store, off the main thread, that the purchase was used up, so it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				// Purchase reads a missing token as an empty string, so that case is reported as
				// -1007 without calling the store.
				if (purchase.getToken().isEmpty()) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
				} else {
					try {
						int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
						// The store's answer becomes the result code, so any non-zero answer shows
						// up as a failure.
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku()
								: "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
					}
				}
				flagEndAsync();
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** The store sends its response code as an int or a long; a missing one means OK. */
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}

	/**
	 * Whether signature is the SHA1withRSA signature of signedData by the key; a key or signature
	 * that can't be read never verifies.
	 */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		try {
			// The key is decoded from Base64 and read as an X.509 public-key encoding.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON string as received, so the
			// data must not be reformatted before it is checked.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
