package com.bravenex.and.jewels.slots.playservices;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * An activity that can sign the player in to Google Play Games; subclasses hear how sign-in ended.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
	private GameHelper gameHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper exists only after onCreate; getApiClient fails if called earlier.
		gameHelper = new GameHelper(this, this);
	}

	public GameHelper getGameHelper() {
		return gameHelper;
	}

	public GoogleApiClient getApiClient() {
		return gameHelper.getApiClient();
	}
}
