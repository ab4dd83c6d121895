package com.bravenex.and.jewels.slots.playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.bravenex.and.jewels.slots.utils.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play Games through the activity's API client. When sign-in
 * succeeds the player's name goes into the Session and the listener is told.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

	/** Told how sign-in ended. */
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final Activity activity;
	private final GameHelperListener listener;
	private final GoogleApiClient apiClient;

	public GameHelper(Activity activity, GameHelperListener listener) {
		this.activity = activity;
		this.listener = listener;
		// Registers this helper, so onConnected hears when connect succeeds.
		this.apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).build();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		// Signed in means the API client is connected.
		return apiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		// Sign-in starts only here; the result comes back through onConnected.
		apiClient.connect();
	}

	/** Shows the message in a dialog with an OK button. */
	public Dialog makeSimpleDialog(String message) {
		// The dialog is already showing when returned. OK has no listener, so it only closes the
		// dialog.
		return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Games.Player player = Games.Players.getCurrentPlayer(apiClient);
		// With no current player the sign-in counts as failed, and the Session name is left
		// unchanged.
		if (player == null) {
			listener.onSignInFailed();
			return;
		}
		Session.setName(player.getDisplayName());
		listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
}
