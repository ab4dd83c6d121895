/*
 * Builds and shows dialogs on the activity it was given; the rate prompt sends the player to the
 * game's store listing.
 */
package com.bravenex.and.jewels.slots.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bravenex.and.jewels.slots.R;

/**
 * Dialogs the game shows.
 */
public class Alerts {
	private final Activity activity;

	public Alerts(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Asks the player to rate the game: Rate opens the game's store page, Not now closes.
	 */
	public void showRateAlert(String message) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The market: link is built from the running app's package name, so it
						// points at this app's own listing.
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This only closes the dialog; nothing records the choice, so the prompt
						// can appear again.
						dialog.dismiss();
					}
				})
				.show();
	}
}
