/*
 * Runs a three-reel slot machine screen and connects it to credits, in-app purchases, rewarded and
 * interstitial video ads, Google Play Games sign-in, leaderboards and achievements, and analytics
 * events. A spin deducts credits and scrolls three WheelViews for different durations. When the
 * last reel stops, its scroll listener reads the three positions, asks Winnings for a payout type
 * and updates credits, high score, sounds and the splash image. Session holds the stored credits,
 * bet, winnings and high score that these paths read and write, and populateUI copies them to the
 * screen. Purchases run through launch, activity result, payload check, consume and then credit,
 * while ads are preloaded in onCreate and replaced after use or failure.
 */
package com.bravenex.and.jewels.slots;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.deltadna.android.sdk.DDNA;
import com.bravenex.and.jewels.slots.adapters.SlotAdapter;
import com.bravenex.and.jewels.slots.events.Events;
import com.bravenex.and.jewels.slots.events.MyEvent;
import com.bravenex.and.jewels.slots.gold.Credits;
import com.bravenex.and.jewels.slots.gold.GoldType;
import com.bravenex.and.jewels.slots.gold.Item;
import com.bravenex.and.jewels.slots.gold.Winnings;
import com.bravenex.and.jewels.slots.playservices.BaseGameActivity;
import com.bravenex.and.jewels.slots.purchase.IabHelper;
import com.bravenex.and.jewels.slots.purchase.IabResult;
import com.bravenex.and.jewels.slots.purchase.Inventory;
import com.bravenex.and.jewels.slots.purchase.Purchase;
import com.bravenex.and.jewels.slots.sync.NetworkManager;
import com.bravenex.and.jewels.slots.sync.RecordAsync;
import com.bravenex.and.jewels.slots.sync.RestoreAsync;
import com.bravenex.and.jewels.slots.utils.Alerts;
import com.bravenex.and.jewels.slots.utils.Constants;
import com.bravenex.and.jewels.slots.utils.Dialog;
import com.bravenex.and.jewels.slots.utils.NotificationsManager;
import com.bravenex.and.jewels.slots.utils.Session;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.selvanex.hypernetwork.ads.Ad;
import com.selvanex.hypernetwork.ads.AdError;
import com.selvanex.hypernetwork.ads.HADReward;
import com.selvanex.hypernetwork.ads.InterstitialAdListener;
import com.selvanex.hypernetwork.ads.RewardedInterstitialAdListener;
import com.selvanex.hypernetwork.ads.RewardedVideoInterstitialAd;
import com.selvanex.hypernetwork.ads.VideoInterstitialAd;
import com.selvanex.hypernetwork.ads.internal.event.Event;

import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * Acts as the click listener for all five buttons and as the change and scroll listener of the
 * third wheel.
 */
public class MainActivity extends BaseGameActivity implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener {

	private static final String LOG_TAG = "MainActivity";
	private TextView txtBet, txtCredit, txtWinning;
	private ImageButton ibtnBetOne, ibtnBetMax, ibtnSpin, ibtnHighScore,
			ibtnBuyCoins;
	private ImageView imgWin;
	private LinearLayout layout;
	private AdView adView;
	private InterstitialAd interstitial;
	/**
	 * Number of paid spins between interstitials; numOfSpin counts spins for this activity
	 * instance only and starts at zero.
	 */
	public int SPINS_PER_INTERSTITIAL = 15;
	public int numOfSpin = 0;

	private Events events;
	private Credits mCredits;
	private Winnings mWinnings;
	private Item mItem;
	private Dialog mDialog;
	private Animation mAnimation;
	/**
	 * Static reference set in onCreate; the anonymous callbacks, runnables and toasts use it to
	 * reach this activity.
	 */
	public static MainActivity self;
	/**
	 * The win, big-win and jackpot players loop (see initSounds), so they keep playing until
	 * handleWinnings or spinSlots stops them. Calling isPlaying on these three is how the click
	 * handlers detect a running celebration.
	 */
	private MediaPlayer mSpinSound, mWinSound, mBigWinSound, mJackpotSound;
	/**
	 * True from the moment the third wheel starts scrolling until its result has been processed;
	 * onTouchEvent checks it so a touch during a spin does not trigger handleWinnings.
	 */
	private boolean isScrolling;

	// GooglePlay IAP variables
	private IabHelper mHelper;
	/**
	 * SKU for the next purchase. The buy dialog's buttons set it just before
	 * onBuyCoinButtonClicked, and the inventory and purchase callbacks compare against it.
	 */
	private String SKU_COIN_ID = null;
	/**
	 * Request code passed to launchPurchaseFlow; the billing result comes back through
	 * onActivityResult carrying this code.
	 */
	public static int RC_REQUEST = 10001;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		self = this;
		// Billing setup is asynchronous; its result arrives through the setup listener after
		// onCreate has moved on.
		startIabSetup();

		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		// Events is created before anything that logs, because the lifecycle, ad and billing
		// callbacks below all send through it.
		events = new Events(self);
		events.sendEvent(new MyEvent("content"), Event.CONTENT_VIEW);

		setContentView(R.layout.activity_main);

		// Session must be initialised before the launch-count checks below and before onResume
		// calls populateUI.
		Session.init(this);

		mCredits = new Credits(this);
		mWinnings = new Winnings(this);
		mItem = new Item(this);
		mDialog = new Dialog(this);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);

		Constants.shuffelItems();
		initUI();

		// The launch counter picks the startup path. Count 1 grants 250 starting credits and runs
		// RestoreAsync. Count 3 shows only the rate alert, which skips sign-in, notifications and
		// ad loading for that launch. Both branches advance the counter by one, so the third
		// launch stores 4.
		int count = Session.getAppCount();
		if (count == 1) {
			Session.setCredits(250);
			new RestoreAsync(this).execute();
		}
		// rate screen
		if (count == 3) {
			new Alerts(this).showRateAlert("Would you like to rate our app?");
			Session.setAppCount(count + 1);
		} else {
			Session.setAppCount(count + 1);

			self = this;
			signIntoGoogleGameServices();
			NotificationsManager.clearNotification(this);
			// 86400 is the number of seconds in a day; it is passed twice, as the first delay and
			// as the repeat interval of the reminder.
			int ONE_DAY = 86400;
			NotificationsManager.scheduleRepeatingNotification(this,
					"Play " + getString(R.string.app_name)
							+ " Now and win Big Jackpot!", "Slots Game",
					ONE_DAY, ONE_DAY);

			// The interstitial video, rewarded video and AppLovin rewarded ad are preloaded here,
			// so the first show request can find a loaded ad.
			loadHadInterstitialVideo();
			loadHadRewardedVideo();
			loadApplovinAds();
		}

	}

	/**
	 * AppLovin rewarded ad, created and preloaded by loadApplovinAds and used as the fallback in
	 * showApplovinRewarded.
	 */
	private AppLovinIncentivizedInterstitial incentivizedInterstitial;

	private void loadApplovinAds() {
		// The SDK is initialised before the incentivized ad is created; the load listener only
		// reports the outcome as an event and does not retry.
		AppLovinSdk.initializeSdk(self);
		incentivizedInterstitial = AppLovinIncentivizedInterstitial
				.create(getApplicationContext());
		incentivizedInterstitial
				.preload(new AppLovinAdLoadListener() {
					@Override
					public void adReceived(AppLovinAd ad) {
						events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
								"Rewarded", "adReceived"));
					}

					@Override
					public void failedToReceiveAd(int errorCode) {
						events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
								"Rewarded", "failedToReceiveAd").putParam(
								"error", errorCode));
					}
				});
	}

	/**
	 * Shows the AppLovin rewarded ad only when one is ready; otherwise nothing appears. Either way
	 * the primary rewarded video is reloaded afterwards, so the next showRewardedVideo has a fresh
	 * chance at it.
	 */
	private void showApplovinRewarded() {
		if (incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
			AppLovinAdRewardListener adRewardListener = new AppLovinAdRewardListener() {
				@Override
				public void userRewardVerified(
						AppLovinAd ad,
						Map response) {
					// The verified reward arrives as strings in the response map. An amount of
					// "100" becomes addReward(100), while a missing or non-numeric amount makes
					// parseInt throw, which skips the credit but still sends the event below.
					String currencyName = (String) response.get("currency");
					String amountGivenString = (String) response.get("amount");
					try {
						int addReward = Integer.parseInt(amountGivenString);
						addReward(addReward);
					} catch (NumberFormatException e) {
					}
					events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
							"Rewarded", "userRewardVerified").putParam(
							"currencyName", currencyName).putParam(
							"amountGivenString", amountGivenString));
				}

				@Override
				public void validationRequestFailed(AppLovinAd ad,
						int responseCode) {
					events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
							"Rewarded", "validationRequestFailed").putParam(
							"responseCode", responseCode));
				}

				// Over-quota responses are accepted silently, with no credit and no event.
				@Override
				public void userOverQuota(AppLovinAd ad,
						Map response) {
				}

				@Override
				public void userRewardRejected(AppLovinAd ad,
						Map response) {
					events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
							"Rewarded", "userRewardRejected"));
				}

				@Override
				public void userDeclinedToViewAd(AppLovinAd ad) {
					events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
							"Rewarded", "userDeclinedToViewAd"));
				}
			};

			AppLovinAdVideoPlaybackListener adVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
				@Override
				public void videoPlaybackEnded(AppLovinAd ad,
						double percentViewed, boolean fullyWatched) {
					events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
							"Rewarded", "videoPlaybackEnded"));
				}

				@Override
				public void videoPlaybackBegan(AppLovinAd ad) {
					events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
							"Rewarded", "videoPlaybackBegan"));
				}
			};

			AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
				@Override
				public void adDisplayed(AppLovinAd ad) {
					events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
							"Rewarded", "adDisplayed"));
				}

				@Override
				public void adHidden(AppLovinAd ad) {
					events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
							"Rewarded", "adHidden"));
				}
			};

			AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
				@Override
				public void adClicked(AppLovinAd ad) {
					events.sendEvent((MyEvent) new MyEvent("Applovin").putParam(
							"Rewarded", "adClicked"));
				}
			};

			// All four listeners are passed together; only the reward listener changes credits,
			// and the others just send events.
			incentivizedInterstitial
					.show(self, adRewardListener,
							adVideoPlaybackListener, adDisplayListener,
							adClickListener);

		}
		loadHadRewardedVideo();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {

		// A stopped MediaPlayer has to be prepared again before it can start, so each playing
		// sound is stopped and then re-prepared asynchronously, which leaves it usable when the
		// game resumes.
		if (mSpinSound.isPlaying()) {
			mSpinSound.stop();
			mSpinSound.prepareAsync();
		}

		if (mWinSound.isPlaying()) {
			mWinSound.stop();
			mWinSound.prepareAsync();
		}

		if (mBigWinSound.isPlaying()) {
			mBigWinSound.stop();
			mBigWinSound.prepareAsync();
		}
		if (mJackpotSound.isPlaying()) {
			mJackpotSound.stop();
			mJackpotSound.prepareAsync();
		}

		super.onPause();
		events.sendEvent(new MyEvent("onPause"));
	}

	@Override
	public void onDestroy() {
		// Cleanup runs before super.onDestroy. Analytics stop, both video ads and the billing
		// helper are destroyed and nulled, so billing callbacks that check mHelper for null return
		// early, and then the four sounds are released.
		events.sendEvent(new MyEvent("onDestroy"));
		DDNA.instance().stopSdk();

		if (videoInterstitialAd != null) {
			videoInterstitialAd.destroy();
			videoInterstitialAd = null;
		}

		if (rewardedVideoInterstitialAd != null) {
			rewardedVideoInterstitialAd.destroy();
			rewardedVideoInterstitialAd = null;
		}

		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		mSpinSound.release();
		mWinSound.release();
		mBigWinSound.release();
		mJackpotSound.release();

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only the video ads are dropped under memory pressure. showInterstitialVideo treats a
		// null ad as unavailable and reloads it, and showRewardedVideo falls back to AppLovin.
		if (videoInterstitialAd != null) {
			videoInterstitialAd.destroy();
			videoInterstitialAd = null;
		}

		if (rewardedVideoInterstitialAd != null) {
			rewardedVideoInterstitialAd.destroy();
			rewardedVideoInterstitialAd = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The text views are refreshed from Session on each resume, so values written to Session
		// while paused show up when the screen returns.
		populateUI();
		events.sendEvent(new MyEvent("onResume"));
	}

	/**
	 * Creates a new AdMob interstitial on each call and shows it as soon as it loads; a failed
	 * load shows nothing because only onAdLoaded is overridden.
	 */
	private void admobInterstitial() {

		Log.i("slotslog", "Admob Interstitial called");
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.admob_interstitial));

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitial.show();
			}
		});

	}

	/**
	 * Binds the views, then adds the three wheels in order with ids 1, 2 and 3. getWheel later
	 * finds them by those ids, so this must run before any spin or result read. initListeners also
	 * creates the sound players.
	 */
	private void initUI() {
		txtBet = (TextView) findViewById(R.id.txt_bet);
		txtCredit = (TextView) findViewById(R.id.txt_credits);
		txtWinning = (TextView) findViewById(R.id.txt_winnings);
		ibtnBetOne = (ImageButton) findViewById(R.id.btn_betone);
		ibtnBetMax = (ImageButton) findViewById(R.id.btn_betmax);
		ibtnSpin = (ImageButton) findViewById(R.id.btn_spin);
		ibtnHighScore = (ImageButton) findViewById(R.id.btn_highscore);
		ibtnBuyCoins = (ImageButton) findViewById(R.id.btn_buy_coins);
		imgWin = (ImageView) findViewById(R.id.img_splash);
		adView = (AdView) findViewById(R.id.adView);
		layout = (LinearLayout) findViewById(R.id.layout_slot);

		addSlot(1, false);
		addSlot(2, false);
		addSlot(3, true);

		initListeners();
	}

	private void populateUI() {
		// The empty-string prefix makes these the CharSequence overloads of setText; the int
		// overload would treat the number as a resource id.
		txtBet.setText("" + Session.getBet());
		txtCredit.setText("" + Session.getCredits());
		txtWinning.setText("" + Session.getWinnings());
	}

	private void initListeners() {
		ibtnBetOne.setOnClickListener(this);
		ibtnBetMax.setOnClickListener(this);
		ibtnSpin.setOnClickListener(this);
		ibtnHighScore.setOnClickListener(this);
		ibtnBuyCoins.setOnClickListener(this);
		initSounds();
	}

	/**
	 * MediaPlayer.create returns players that are already prepared, so they can be started
	 * directly. The spin sound plays once, while the three win sounds loop.
	 */
	private void initSounds() {
		mSpinSound = MediaPlayer.create(this, R.raw.spinning);
		mWinSound = MediaPlayer.create(this, R.raw.winning);
		mBigWinSound = MediaPlayer.create(this, R.raw.bigwin);
		mJackpotSound = MediaPlayer.create(this, R.raw.jackpot);

		mWinSound.setLooping(true);
		mBigWinSound.setLooping(true);
		mJackpotSound.setLooping(true);
	}

	/**
	 * Loads the banner with a request that registers several test devices, including the emulator.
	 */
	private void getAds() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B67DFEF726C7621035FA3BE4E9B96A62")
				.addTestDevice("2849D47B6B7591B582DAE3DAB0B0FB1B")
				.addTestDevice("E6CA0D3D48EBCE83049545DB4FA40176")
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
		adView.loadAd(adRequest);
	}

	/**
	 * Builds one reel: a WheelView with the given id, a SlotAdapter, a random start item, cyclic
	 * scrolling and user input disabled, so reels move only through spinSlot. Each reel is added
	 * with weight 1 alongside the others.
	 */
	private void addSlot(int id, boolean isLast) {

		WheelView wheel = addWheel(id);
		wheel.setViewAdapter(new SlotAdapter(this));

		// Math.random() is below 1, so the product stays under 10 and the cast yields 0 to 9.
		wheel.setCurrentItem((int) (Math.random() * 10));

		// only the last wheel reports scrolling, so the result is read once
		if (isLast) {
			wheel.addChangingListener(this);
			wheel.addScrollingListener(this);
		}

		wheel.setCyclic(true);
		wheel.setEnabled(false);
		layout.addView(wheel, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT, 1f));

	}

	/**
	 * Scrolls the reel by a random negative count from -350 to -301. Math.random()*50 truncates to
	 * 0..49, and subtracting 350 shifts that range. The time argument sets how long the scroll
	 * lasts.
	 */
	private void spinSlot(int id, int scrollTime) {
		WheelView wheel = getWheel(id);

		wheel.scroll((int) (Math.random() * 50) - 350, scrollTime);
	}

	/**
	 * Finds the reel by the numeric id assigned in addWheel; findViewById returns null for an id
	 * that was never added.
	 */
	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	private WheelView addWheel(int id) {
		WheelView wheelView = new WheelView(this);
		wheelView.setId(id);
		return wheelView;
	}

	/**
	 * A spin needs more than 5 credits. At 5 or fewer the player sees a toast and credits reset to
	 * 250 without spinning, so the next tap spins normally. Otherwise the previous splash and win
	 * sounds are cleared, credits reduced, winnings zeroed and the reels started.
	 */
	private void spinSlots() {

		if (Session.getCredits() <= 5) {
			Toast.makeText(this, "You have 5 credits left",
					Toast.LENGTH_LONG).show();
			Session.setCredits(250);
			txtCredit.setText("" + Session.getCredits());
		} else {
			imgWin.setImageResource(0);
			if (mBigWinSound.isPlaying()) {
				mBigWinSound.stop();
			}

			if (mJackpotSound.isPlaying()) {
				mJackpotSound.stop();
			}

			txtCredit.setText(mCredits.reduceCredits());
			Session.setWinnings(0);
			txtWinning.setText("" + Session.getWinnings());

			// Durations grow from reel 1 to reel 3, so the reels stop in that order, and the
			// result is read only when the 2600 duration of reel 3 has run out.
			spinSlot(1, 1500);
			spinSlot(2, 2000);
			spinSlot(3, 2600);

			mSpinSound.start();

			// Example: with SPINS_PER_INTERSTITIAL at 15, spins 15 and 30 leave remainder 0 and
			// show the interstitial, while spin 16 does not.
			numOfSpin++;
			if (numOfSpin % SPINS_PER_INTERSTITIAL == 0) {
				showInterstitialVideo();
			}

			// The event records the credit text that reduceCredits just produced for this spin.
			events.sendEvent((MyEvent) new MyEvent("vcpurchase").putParam(
					"Reduce Credits", txtCredit.getText().toString()), Event.GAMING_SPENT_CREDIT);

		}
	}

	/**
	 * Current video interstitial; loadHadInterstitialVideo replaces it, and it is nulled on
	 * destroy or low memory.
	 */
	private VideoInterstitialAd videoInterstitialAd;

	/**
	 * Creates a new video interstitial, replacing any previous one, and
	 * starts loading it.
	 */
	private void loadHadInterstitialVideo() {
		// The old instance is destroyed before the new one is made, so only one interstitial holds
		// resources at a time.
		if (videoInterstitialAd != null) {
			videoInterstitialAd.destroy();
			videoInterstitialAd = null;
		}
		videoInterstitialAd = new VideoInterstitialAd(this,
				getString(R.string.interstitialVideoAdPlacement));
		// The listener only reports each stage as an analytics event and never reloads; a new ad
		// comes from the next showInterstitialVideo call that finds this one unusable.
		videoInterstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				events.sendEvent((MyEvent) new MyEvent("Had Video Interstitial Ad")
						.putParam("onEvent", "onInterstitialDisplayed"));
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				events.sendEvent((MyEvent) new MyEvent("Had Video Interstitial Ad")
						.putParam("onEvent", "onInterstitialDismissed"));
			}

			@Override
			public void onVideoCompleted(Ad ad) {
				events.sendEvent((MyEvent) new MyEvent("Had Video Interstitial Ad")
						.putParam("onEvent", "onVideoCompleted"));
			}

			@Override
			public void onError(Ad ad, AdError error) {
				events.sendEvent((MyEvent) new MyEvent("Had Video Interstitial Ad")
						.putParam("onError", error.getErrorMessage()));
			}

			@Override
			public void onAdLoaded(Ad ad) {
				events.sendEvent((MyEvent) new MyEvent("Had Video Interstitial Ad")
						.putParam("onEvent", "onAdLoaded"));
			}

			@Override
			public void onAdClicked(Ad ad) {
				events.sendEvent((MyEvent) new MyEvent("Had Video Interstitial Ad")
						.putParam("onEvent", "onAdClicked"));
			}
		});
		videoInterstitialAd.loadAd();
	}

	/**
	 * Shows the video interstitial if it is available, otherwise reloads it
	 * and falls back to an AppLovin interstitial.
	 **/
	private void showInterstitialVideo() {
		if (videoInterstitialAd != null
				&& (videoInterstitialAd.isAdLoaded() || videoInterstitialAd
						.isAdInLoading())) {
			videoInterstitialAd.show();
		} else {
			loadHadInterstitialVideo();
			if (AppLovinInterstitialAd.isAdReadyToDisplay(self)) {
				AppLovinInterstitialAd.show(self);
			}
		}
	}

	/**
	 * Enables or disables the bet, spin and high-score buttons together. The buy-coins button is
	 * not included, so it stays usable during a spin.
	 */
	private void changeState(boolean enable) {
		ibtnBetOne.setEnabled(enable);
		ibtnBetMax.setEnabled(enable);
		ibtnSpin.setEnabled(enable);
		ibtnHighScore.setEnabled(enable);
	}

	/**
	 * Runs when the last reel stops. Reads each reel's current item index, logs them, and asks
	 * Winnings for the matching GoldType; null means no winning combination, and nothing else
	 * happens.
	 */
	private void getResult() {

		int value1 = getWheel(1).getCurrentItem();
		int value2 = getWheel(2).getCurrentItem();
		int value3 = getWheel(3).getCurrentItem();

		events.sendEvent((MyEvent) new MyEvent("Spin result").putParam("slotOne",
				value1).putParam("slotTwo", value2).putParam("slotThree",
				value3));

		GoldType gold = mWinnings.getGold(value1, value2, value3);

		if (gold != null) {
			// The balance before this win is stored on mWinnings so the event below can report it
			// next to the new value.
			mWinnings.oldCredits = Session.getCredits();

			// Each case calls the matching Item setter and logs the combination name as a level
			// event; a GoldType without a case gets no Item update or event.
			switch (gold) {
			case JACKPOT:
				mItem.setJackpot();
				events.sendEvent((MyEvent) new MyEvent("level").putParam(
						"combination", "JACKPOT"), Event.GAMING_LEVEL_ACHIEVED);
				break;
			case SEVEN:
				mItem.setSeven();
				events.sendEvent((MyEvent) new MyEvent("level").putParam(
						"combination", "SEVEN"), Event.GAMING_LEVEL_ACHIEVED);
				break;
			case DOLLAR:
				mItem.setDollar();
				events.sendEvent((MyEvent) new MyEvent("level").putParam(
						"combination", "DOLLAR"), Event.GAMING_LEVEL_ACHIEVED);
				break;
			case CHERRY:
				mItem.setCherry();
				events.sendEvent((MyEvent) new MyEvent("level").putParam(
						"combination", "CHERRY"), Event.GAMING_LEVEL_ACHIEVED);
				break;
			case BELL:
				mItem.setBell();
				events.sendEvent((MyEvent) new MyEvent("level").putParam(
						"combination", "BELL"), Event.GAMING_LEVEL_ACHIEVED);
				break;
			case BAR:
				mItem.setBar();
				events.sendEvent((MyEvent) new MyEvent("level").putParam(
						"combination", "BAR"), Event.GAMING_LEVEL_ACHIEVED);
				break;
			case ANY_TWO_CHERRY:
				mItem.setAnyTwoCherry();
				events.sendEvent((MyEvent) new MyEvent("level").putParam(
						"combination", "ANY_TWO_CHERRY"), Event.GAMING_LEVEL_ACHIEVED);
				break;
			case ANY_ONE_CHERRY:
				mItem.setAnyOneCherry();
				events.sendEvent((MyEvent) new MyEvent("level").putParam(
						"combination", "ANY_ONE_CHERRY"), Event.GAMING_LEVEL_ACHIEVED);
				break;
			}

			// finalScore is the stored high score plus this spin's winnings, so it builds up
			// across wins. It drives achievements, becomes the new high score and is submitted to
			// the leaderboard. Example: a high score of 480 and winnings of 40 give 520.
			int finalScore = Session.getHighScore();
			finalScore = finalScore + Session.getWinnings();
			events.sendEvent((MyEvent) new MyEvent("vcpurchase").putParam(
					"Old Credits", mWinnings.oldCredits).putParam(
					"New credits", finalScore));

			self.achievementUnlocked(finalScore);
			Session.setHighScore(finalScore);
			mWinnings.updateCredits(txtCredit);
			submitScoreOnLeaderBoards(finalScore);
			Log.i("slotslog", "score submitted " + finalScore);

			// The splash and sound follow the winnings tier: 80 to 240 inclusive is a big win,
			// above 240 is a jackpot, and below 80 plays only the normal win sound. Example: 240
			// shows the big-win splash and 241 the jackpot one.
			if (80 <= Session.getWinnings() && Session.getWinnings() <= 240) {
				imgWin.setImageResource(R.drawable.splash_bigwin);
				imgWin.startAnimation(mAnimation);
				mWinnings.playSound(mBigWinSound, txtWinning);
			} else if (240 < Session.getWinnings()) {
				imgWin.setImageResource(R.drawable.splash_jackpot);
				imgWin.startAnimation(mAnimation);
				mWinnings.playSound(mJackpotSound, txtWinning);
			} else {
				mWinnings.playSound(mWinSound, txtWinning);
			}
		}
	}

	/**
	 * Ends a running celebration. It interrupts the Winnings threads, shows the current winnings
	 * and credits, and replaces any playing sound with a newly created player. It is synchronized,
	 * so two callers cannot run it at once.
	 */
	private synchronized void handleWinnings() {

		if (mWinnings.getWinThread() != null) {
			mWinnings.getWinThread().interrupt();
		}

		if (mWinnings.getCreditThread() != null) {
			mWinnings.getCreditThread().interrupt();
		}

		txtWinning.setText("" + Session.getWinnings());
		txtCredit.setText("" + Session.getCredits());

		if (mSpinSound.isPlaying()) {
			// A released MediaPlayer cannot be reused, so each stopped player is replaced. The
			// looping flag is set again on the win players because a new player does not loop by
			// default.
			mSpinSound.stop();
			mSpinSound.release();
			mSpinSound = MediaPlayer.create(this, R.raw.spinning);
		}

		if (mWinSound.isPlaying()) {
			mWinSound.stop();
			mWinSound.release();
			mWinSound = MediaPlayer.create(getApplicationContext(),
					R.raw.winning);
			mWinSound.setLooping(true);
		}

		if (mBigWinSound.isPlaying()) {
			mBigWinSound.stop();
			mBigWinSound.release();
			mBigWinSound = MediaPlayer.create(this, R.raw.bigwin);
			mBigWinSound.setLooping(true);
		}

		if (mJackpotSound.isPlaying()) {
			mJackpotSound.stop();
			mJackpotSound.release();
			mJackpotSound = MediaPlayer.create(this, R.raw.jackpot);
			mJackpotSound.setLooping(true);
		}

		txtWinning.setText("" + Session.getWinnings());
		txtCredit.setText("" + Session.getCredits());

	}

	/**
	 * The bet one, bet max, spin and high-score taps share one rule: while any win sound is
	 * playing, the tap only ends the celebration through handleWinnings and must be repeated to
	 * act.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_buy_coins:
			// The negative button shows a rewarded video. The neutral and positive buttons set
			// SKU_COIN_ID to SKU 2 or SKU 3 before starting the purchase, because
			// onBuyCoinButtonClicked reads that field.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(
							"Do you want to buy credits?\n\nWatch Video to get 100 Coins!");
			dialog.setNegativeButton("Watch Video Get 100 Coins",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showRewardedVideo();
						}
					});

			dialog.setNeutralButton("1500 credits for $1.99",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SKU_COIN_ID = getResources().getString(
									R.string.sku_coin_iap_2);
							onBuyCoinButtonClicked();
						}
					});

			dialog.setPositiveButton("5000 credits for $2.99",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SKU_COIN_ID = getResources().getString(
									R.string.sku_coin_iap_3);
							onBuyCoinButtonClicked();
						}
					});
			dialog.show();

			break;
		case R.id.btn_highscore:
			if (mWinSound.isPlaying() || mBigWinSound.isPlaying()
					|| mJackpotSound.isPlaying()) {
				handleWinnings();
			} else {
				// Records are synced only when a name is stored and the network is up; the
				// leaderboard screen opens either way.
				if (!Session.getName().equals("") && NetworkManager.isConnected(this)) {
					new RecordAsync(this).execute();
				}

				showLeaderBoards();
			}
			break;

		case R.id.btn_betone:
			if (mWinSound.isPlaying() || mBigWinSound.isPlaying()
					|| mJackpotSound.isPlaying()) {
				handleWinnings();
			} else {
				Session.setBet(txtBet);
			}
			break;

		case R.id.btn_betmax:
			if (mWinSound.isPlaying() || mBigWinSound.isPlaying()
					|| mJackpotSound.isPlaying()) {
				handleWinnings();
			} else {
				// Bet max sets the bet to 3 and the max flag, then spins at once, whereas bet one
				// only changes the bet.
				Session.setBet(3);
				Session.setMax(true);
				txtBet.setText("" + Session.getBet());
				spinSlots();
			}
			break;

		case R.id.btn_spin:
			if (mWinSound.isPlaying() || mBigWinSound.isPlaying()
					|| mJackpotSound.isPlaying()) {
				handleWinnings();
			} else {
				spinSlots();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Current rewarded video; loadHadRewardedVideo replaces it, and it is nulled on destroy or low
	 * memory.
	 */
	private RewardedVideoInterstitialAd rewardedVideoInterstitialAd;

	/**
	 * Shows the rewarded video if it is loaded, otherwise falls back to the
	 * AppLovin rewarded ad.
	 **/
	private void showRewardedVideo() {
		if (rewardedVideoInterstitialAd != null
				&& rewardedVideoInterstitialAd.isAdLoaded()) {
			rewardedVideoInterstitialAd.show();
		} else {
			showApplovinRewarded();
		}
	}

	/**
	 * Creates a new rewarded video, replacing any previous one, and starts
	 * loading it.
	 */
	private void loadHadRewardedVideo() {
		// As with the interstitial, any old rewarded ad is destroyed first. The listener reloads
		// after each completed reward, so a new ad is loading for the next request.
		if (rewardedVideoInterstitialAd != null) {
			rewardedVideoInterstitialAd.destroy();
			rewardedVideoInterstitialAd = null;
		}
		rewardedVideoInterstitialAd = new RewardedVideoInterstitialAd(this,
				getString(R.string.interstitialRewardedVideoAdPlacement),
				"customerid");
		rewardedVideoInterstitialAd
				.setAdListener(new RewardedInterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
					}

					@Override
					public void onRewardedVideoCompleted(Ad ad, HADReward reward) {
						// A null reward or null amount grants nothing but still leads to the
						// reload below.
						if (reward != null && reward.getAmount() != null) {
							addReward(reward.getAmount());
						}
						loadHadRewardedVideo();
					}

					@Override
					public void onVideoCompleted(Ad ad) {

					}

					@Override
					public void onError(Ad ad, AdError error) {
						// Errors from an instance that has since been replaced are ignored; only
						// the current ad's failure shows the toast.
						if (ad == rewardedVideoInterstitialAd) {
							Toast.makeText(MainActivity.self,
									"Rewarded Video ad failed to load. Try Later.",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onAdLoaded(Ad ad) {
						if (ad == rewardedVideoInterstitialAd) {
						}
					}

					@Override
					public void onAdClicked(Ad ad) {

					}
				});
		rewardedVideoInterstitialAd.loadAd();
	}

	/**
	 * Adds the amount to the Session credits, refreshes the screen and logs the reward. Example:
	 * 250 credits plus a reward of 100 stores 350.
	 */
	private void addReward(Integer amount) {
		int finalScore = Session.getCredits();
		Session.setCredits(finalScore + amount);
		populateUI();
		events.sendEvent((MyEvent) new MyEvent("Rewarded").putParam("Add Reward",
				amount));

	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		// Called for the third reel only, because the other reels have no scroll listener; the
		// buttons stay disabled until it stops.
		isScrolling = true;
		changeState(false);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Buttons are re-enabled before getResult, so a tap can end the celebration that getResult
		// starts; isScrolling is cleared last.
		changeState(true);
		getResult();
		isScrolling = false;
	}

	/**
	 * Required by OnWheelChangedListener; step-by-step changes are not used, only the final
	 * position read in getResult.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}

	/**
	 * A touch that no view consumes ends a celebration unless the reels are moving; returning
	 * false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScrolling) {
			handleWinnings();
		}
		return false;
	}

	@Override
	public void onSignInFailed() {
		Log.i("slotslog",self.getString(R.string.gamehelper_sign_in_failed));
		events.sendEvent((MyEvent) new MyEvent("GoogleGameServices").putParam("onEvent",
				"onSignInFailed"));
	};

	@Override
	public void onSignInSucceeded() {
		Log.i("slotslog","onSignInSucceeded");
		events.sendEvent((MyEvent) new MyEvent("login").putParam("onEvent",
				"onSignInSucceeded"), Event.AUTH_LOGIN);
	};

	/**
	 * Posts to the UI thread and starts an interactive sign-in only when the player is not already
	 * signed in. Exceptions are logged instead of propagating.
	 */
	public void signIntoGoogleGameServices() {
		try {
			Log.i("slotslog","signIntoGoogleGameServices");
			events.sendEvent((MyEvent) new MyEvent("GoogleGameServices").putParam("onEvent",
					"signIntoGoogleGameServices"));
			self.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!self.getGameHelper().isSignedIn()) {
						self.getGameHelper().beginUserInitiatedSignIn();
					}
				}
			});
		} catch (final Exception ex) {
			Log.i("slotslog","" + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * When signed in, it starts the leaderboard screen and then the achievements screen, both with
	 * request code 5001, so achievements is launched second. Otherwise it shows a not-signed-in
	 * dialog and starts sign-in.
	 */
	public void showLeaderBoards() {
		try {
			self.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("slotslog","showLeaderBoards");
					if (self.getGameHelper().isSignedIn()) {
						self.startActivityForResult(Games.Leaderboards
								.getLeaderboardIntent(self.getGameHelper()
										.getApiClient(),
										self.getString(R.string.leaderboard_top_high_score)),
								5001);
						self.startActivityForResult(Games.Achievements
								.getAchievementsIntent(self.getGameHelper()
										.getApiClient()), 5001);
						Log.i("slotslog","showLeaderBoards isSignedIn");

					} else {
						self.getGameHelper()
								.makeSimpleDialog(
										self.getString(R.string.gamehelper_not_loged_in));
						Log.i("slotslog","gamehelper_not_loged_in");
						signIntoGoogleGameServices();
					}
				}
			});
		} catch (final Exception ex) {
			Log.i("slotslog","" + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Picks only the highest tier strictly exceeded: 5200 unlocks the 5000 achievement, exactly
	 * 5000 unlocks the 1000 one, and 100 or less unlocks nothing. Nothing is unlocked or logged
	 * unless the API client is connected.
	 */
	public void achievementUnlocked(int finalScore) {
		String acID = null;

		if (finalScore > 10000) {
			acID = self.getString(R.string.achievement_total_credits_10000);
		} else if (finalScore > 5000) {
			acID = self.getString(R.string.achievement_total_credits_5000);
		} else if (finalScore > 1000) {
			acID = self.getString(R.string.achievement_total_credits_1000);
		} else if (finalScore > 500) {
			acID = self.getString(R.string.achievement_total_credits_500);
		} else if (finalScore > 100) {
			acID = self.getString(R.string.achievement_total_credits_100);
		}

		if (acID != null && self.getApiClient().isConnected()) {
			Log.i("hackyhack", "Achievement Unlocked: " + acID);
			Games.Achievements.unlock(self.getApiClient(), acID);
			events.sendEvent((MyEvent) new MyEvent("achievement").putParam(
					"Achievement Unlocked", finalScore), Event.GAMING_ACHIEVEMENT_UNLOCKED);
		}
	}

	/**
	 * Runs on the UI thread and submits only while signed in; otherwise the score is just logged
	 * as not submitted, and no later retry happens here.
	 */
	public void submitScoreOnLeaderBoards(final long score) {
		try {
			self.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (self.getGameHelper().isSignedIn()) {
						Log.i("slotslog","submitScoreOnLeaderBoards " + score);
						Games.Leaderboards
								.submitScore(
										self.getGameHelper().getApiClient(),
										self.getString(R.string.leaderboard_top_high_score),
										score);
					} else {
						Log.i("slotslog","submitScoreOnLeaderBoards failed");
					}
				}
			});
		} catch (final Exception ex) {
			Log.i("slotslog","" + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the billing helper with the key from the base_64 resource and starts asynchronous
	 * setup. On success the inventory is queried so an owned purchase can be consumed. Debug
	 * logging is switched on after startSetup returns.
	 */
	private void startIabSetup() {

		Log.i("slotslog","Creating IAB helper.");
		mHelper = new IabHelper(this, getResources().getString(
				R.string.base_64));

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.i("slotslog","Setup finished.");

				if (result.isSuccess()) {
					if (mHelper != null) {
						Log.i("slotslog","Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				} else {
					Log.i("slotslog","Problem setting up in-app billing: " + result);
				}

			}
		});

		mHelper.enableDebugLogging(true);
	}

	/**
	 * Consumes an owned purchase of SKU_COIN_ID whose payload passes verifyDeveloperPayload, and
	 * the credits are added in mConsumeFinishedListener. A disposed helper or a failed query ends
	 * the callback with nothing done.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.i("slotslog","Query inventory finished.");

			if (mHelper == null)
				return;
			if (result.isFailure()) {
				return;
			}

			Purchase coinPurchase = inv.getPurchase(SKU_COIN_ID);
			if (coinPurchase != null && verifyDeveloperPayload(coinPurchase)) {
				Log.i("slotslog","We have coins. Consuming it.");
				try {
					mHelper.flagEndAsync();
					mHelper.consumeAsync(inv.getPurchase(SKU_COIN_ID),
							mConsumeFinishedListener);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Returns early when the helper is gone, the purchase failed or the payload does not
		// match. Only a purchase of the selected SKU is consumed, and credits are added later in
		// the consume callback. The ecommerce event is sent for any verified purchase, whether or
		// not its SKU matched.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i("slotslog","Purchase finished: " + result + "\npurchase: "
					+ purchase);

			Log.i("slotslog","(mHelper == null) " + (mHelper == null));
			if (mHelper == null)
				return;

			Log.i("slotslog","result.isFailure() " + result.isFailure());
			if (result.isFailure()) {
				return;
			}
			Log.i("slotslog","verifyDeveloperPayload(purchase) "
					+ verifyDeveloperPayload(purchase));
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}
			Log.i("slotslog","purchase.getSku().equals(SKU_COIN_ID) "
					+ purchase.getSku().equals(SKU_COIN_ID));

			if (purchase.getSku().equals(SKU_COIN_ID)) {
				Log.i("slotslog","mHelper.consumeAsync(purchase, mConsumeFinishedListener) called");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

			events.sendEvent(
					(MyEvent) new MyEvent("iap").putParam("onIabPurchaseFinished",
							purchase.getOriginalJson()),
					Event.ECOMMERCE_PURSHASE);

		}
	};

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// Accepts only the literal payload "tag", which is what onBuyCoinButtonClicked passes to
		// launchPurchaseFlow.
		return payload.equals("tag");
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Does nothing once the helper is disposed, and a failed consumption credits nothing.
			if (mHelper == null)
				return;

			// credit the coins that belong to the consumed sku
			if (result.isSuccess()) {
				Log.i("slotslog","item purchased is consumed / succeed");

				Log.d("hackyhack", "sku: " + purchase.getSku());

				String sku_buy_coin_1 = getResources().getString(
						R.string.sku_coin_iap_1);
				String sku_buy_coin_2 = getResources().getString(
						R.string.sku_coin_iap_2);
				String sku_buy_coin_3 = getResources().getString(
						R.string.sku_coin_iap_3);

				// Adds 500, 1500 or 5000 credits for SKU 1, 2 or 3; an SKU matching none adds 0
				// and writes back the same balance. Example: 120 credits after consuming SKU 2
				// become 1620.
				int finalScore = Session.getCredits();
				if (purchase.getSku().equals(sku_buy_coin_1)) {
					finalScore += 500;
				} else if (purchase.getSku().equals(sku_buy_coin_2)) {
					finalScore += 1500;
				} else if (purchase.getSku().equals(sku_buy_coin_3)) {
					finalScore += 5000;
				}
				Session.setCredits(finalScore);
				populateUI();
			}
		}
	};

	/**
	 * Chartboost delegate that logs cache, load-failure and close events, returns true for every
	 * rewarded-video display check, and adds a completed rewarded video's reward to the Session
	 * credits.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {
		public void didCacheInterstitial(String location) {
			Log.i("hackyhack",
					"DID CACHE INTERSTITIAL '"
							+ (location == null ? "null" : location));
		}

		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			Log.i("hackyhack", String.format(
					"DID FAIL TO LOAD INTERSTITIAL: '%s', Error:  %s",
					location == null ? "null" : location, error.name()));
		}

		public void didCloseInterstitial(String location) {
			Log.i("hackyhack",
					"DID CLOSE INTERSTITIAL: "
							+ (location == null ? "null" : location));
		}

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			Log.i("hackyhack",
					String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'",
							location == null ? "null" : location));
			return true;
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			Log.i("hackyhack",
					String.format("DID CACHE REWARDED VIDEO: '%s'",
							location == null ? "null" : location));
		}

		@Override
		public void didFailToLoadRewardedVideo(String location,
				CBError.CBImpressionError error) {
			Log.i("hackyhack", String.format(
					"DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
					location == null ? "null" : location, error.name()));
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			Log.i("hackyhack", String.format(
					"DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d",
					location == null ? "null" : location, reward));

			int finalScore = Session.getCredits();
			Session.setCredits(finalScore + reward);
			populateUI();
		}
	};

	/**
	 * Results the helper reports as not handled, or any result once the helper is gone, are passed
	 * to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the purchase flow's answer goes to the billing helper
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts the purchase of SKU_COIN_ID with the payload that verifyDeveloperPayload expects. An
	 * IllegalStateException from the helper is printed and no purchase starts, but the click event
	 * below is still sent; with no helper, only the event is sent.
	 */
	public void onBuyCoinButtonClicked() {
		String payload = "tag";
		if (mHelper != null) {
			try {
				Log.i("slotslog","mHelper.launchPurchaseFlow");
				mHelper.flagEndAsync();
				mHelper.launchPurchaseFlow(this, SKU_COIN_ID,
						"inapp", RC_REQUEST,
						mPurchaseFinishedListener, payload);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		events.sendEvent(
				(MyEvent) new MyEvent("iap").putParam("onBuyCoinButtonClicked", "")
						.putParam("SKU_COIN_ID", SKU_COIN_ID),
				Event.ECOMMERCE_PURSHASE);

	}

}
