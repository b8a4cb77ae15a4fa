/*
 * Tracks launches in a private preferences file named "apprater" and, from the fifth launch on,
 * offers a rating dialog until the user rates or declines. The same file also holds a separate ad
 * counter. appLaunched runs on each launch: it raises the ad counter, then the launch count and
 * first-launch time, and passes its still-uncommitted editor to showRatePrompt, whose buttons
 * later write the user's choice through that same editor. shouldShowAd consumes the counter that
 * incrementAdCount raises.
 */
package com.velrevia.mynepal1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
	/**
	 * With zero days the time check in appLaunched always passes, so only the launch count decides
	 * when the prompt appears.
	 */
	private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 5;//Min number of launches

	public static void appLaunched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// The ad counter is raised before the dontshowagain check, so it keeps counting after the
		// user has rated or declined.
		AppRater.incrementAdCount(mContext);
		SharedPreferences.Editor editor = prefs.edit();

		//when dont show again checked
		if (prefs.getBoolean("dontshowagain", false)) { return ; }

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		// On the fifth call the stored 4 becomes 5 and meets LAUNCHES_UNTIL_PROMPT, so the prompt
		// shows on that launch and on each later one until a button changes the stored state.
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored zero means no first launch has been recorded yet; the Later button also resets
		// this value to the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				// builder.show returns at once, so the commit below stores the counters before the
				// user picks a button; each button then commits again through the same editor.
				showRatePrompt(mContext, editor);
			}
		}

		editor.commit();
	}

	public static boolean shouldShowAd(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Get the count
		long launch_count = prefs.getLong("showadcount", 0);
		// Counts 1 to 3 return false; the fourth increment makes it 4, which returns true and
		// stores 0, so ads come on every fourth increment.
		if(launch_count>3){
			editor.putLong("showadcount", 0);
			editor.commit();
			return true;
		}
		return false;
	}

	public static void incrementAdCount(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Increment launch counter
		editor.putLong("showadcount", prefs.getLong("showadcount", 0) + 1);
		editor.commit();

		prefs.edit();
	}

	/**
	 * Title and message are resource format strings with the app name inserted. If editor is null,
	 * each button skips its preference write and only dismisses.
	 */
	private static void showRatePrompt(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(String.format(
				mContext.getString(R.string.dialog_title), mContext.getString(R.string.app_name)));
		builder.setMessage(String.format(
				mContext.getString(R.string.rate_message), mContext.getString(R.string.app_name)));
		builder.setPositiveButton(mContext.getString(R.string.rate),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + mContext.getPackageName())));
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
		// Later restarts the cycle: the first-launch time becomes now and the count becomes 0, so
		// the prompt returns after five more launches.
		builder.setNeutralButton(mContext.getString(R.string.later),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (editor != null) {
							Long date_firstLaunch;
							date_firstLaunch = System.currentTimeMillis();
							editor.putLong("date_firstlaunch", date_firstLaunch);
							editor.putLong("launch_count", 0);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(mContext.getString(R.string.no_thanks),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}
}
