/*
 * Shows the about screen: it wires touch and click listeners on the logo, link, privacy,
 * acknowledgements, share and feedback views, and fills in the link text and version line. Touch
 * counts on the logo and on the link are kept in two fields and checked together to flip the admin
 * flag stored through IxvotecSettings. The share and feedback buttons each query installed apps
 * that accept plain-text sends and keep a filtered subset. They show that subset in a dialog
 * through AboutActivityShareListAdapter and send an explicit intent to the picked app. The
 * settings field created in onCreate is read again by the feedback dialog for the user id.
 */
package com.ixvotec.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatix.sellinam.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class AboutActivity extends Activity {

	private final String TAG = AboutActivity.class.getSimpleName();
	IxvotecSettings settings;

	/**
	 * These count touch events, not taps: every MotionEvent delivered to the view (down, each
	 * move, up) adds one.
	 */
	int imageTouchCount = 0;
	int linkTouchCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		setTitle(getString(R.string.about_title));
		ImageView imgView = findViewById(R.id.about_logo);
		imgView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so the rest of the gesture keeps arriving
				// here and each of those events bumps the count too.
				imageTouchCount++;
				checkSetAdmin();

				return true;
			}
		});
		TextView txtView = findViewById(R.id.about_url);
		txtView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				linkTouchCount++;
				checkSetAdmin();

				return true;
			}
		});



		TextView privacyPolicy = findViewById(R.id.about_privacy_policy);
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrivacyPolicy();
			}
		});

		TextView acknowledgements = findViewById(R.id.about_acknowledgements);
		// The acknowledgements view is optional in the layout; without it no listener is attached.
		if (acknowledgements != null) {
			acknowledgements.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAcknowledgements();
				}
			});
		}

		settings = new IxvotecSettings(this);
		// The link view shows the public app URL for normal users and a fixed label once the admin
		// flag is set. The label is chosen only here, so a toggle made on this screen shows up the
		// next time the activity is created.
		if (!settings.isAdmin())
			txtView.setText(getString(R.string.app_url));
		else
			txtView.setText("Admin User");

		TextView version;
		version = findViewById(R.id.about_version);
		try {
			Log.d(TAG, "Getting package name at onCreate");
			// Builds, for example, "Version: 1.4.27" from versionName 1.4 and versionCode 27; if
			// the lookup throws, the view keeps its layout text.
			version.setText("Version: "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "." + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(TAG, Objects.requireNonNull(e.getMessage()));
		}

		TextView tellYourFriendsButton = findViewById(R.id.about_button_tell_friends);
		tellYourFriendsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tellFriends();
			}
		});

		TextView sendFeedbackButton = findViewById(R.id.about_button_feedback);
		sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});

	}

	/**
	 * Flips the flag rather than setting it, so reaching the count pair again turns admin back
	 * off. Both counters only grow, so the exact equality holds for at most one event per activity
	 * instance: the event that brings one counter to 18 while the other already sits at 18.
	 */
	private void checkSetAdmin() {
		// set Sellinam Admin
		if (imageTouchCount == 18 && linkTouchCount == 18) {
			// A fresh IxvotecSettings reads and writes the same shared preferences; the field
			// created in onCreate is not reused here.
			IxvotecSettings settings = new IxvotecSettings(this);
			settings.setAdmin(!settings.isAdmin());

		}
	}

	private void showPrivacyPolicy(){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_privacy_policy_url))));
	}

	private void showAcknowledgements(){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_acknowledgements_url))));
	}

	//Dialog to pick an app for sharing the download link
	private void tellFriends(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.tell_friends_via));
		builder.setIcon(R.drawable.app_icon);

		Intent iShare = new Intent(Intent.ACTION_SEND, null);
		iShare.setType("text/plain");
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the same set
		// a plain startActivity could reach.
		List<ResolveInfo> pkgAppsList =
				getPackageManager().queryIntentActivities(iShare, PackageManager.MATCH_DEFAULT_ONLY|PackageManager.GET_RESOLVED_FILTER);

		Iterator<ResolveInfo> iter = pkgAppsList.iterator();
		ResolveInfo resolveInfo;
		String packageName = null;

		Log.i(TAG, "items in pkgAppsList = " + pkgAppsList.size());
		// The four lists are appended in the same order, so one dialog position indexes the label,
		// icon, package and activity class of the same app.
		final ArrayList<String> apps = new ArrayList<String>();
		final ArrayList<Drawable> icons = new ArrayList<Drawable>();
		final ArrayList<String> packageNames = new ArrayList<String>();
		final ArrayList<String> classNames = new ArrayList<String>();
		while (iter.hasNext()) {
			resolveInfo = iter.next();
			packageName = resolveInfo.activityInfo.packageName;
			Log.i(TAG, "     packageName:" + resolveInfo.activityInfo.packageName + ", className:" + resolveInfo.activityInfo.name);

			// Only packages in this fixed list are offered; any other plain-text handler is left
			// out, so the dialog can come up with no rows.
			if (packageName.equals("com.htc.friendstream") || packageName.equals("com.twitter.android") || packageName.equals("com.google.android.apps.plus")
					|| packageName.equals("com.htc.android.mail") || packageName.equals("com.google.android.gm") || packageName.equals("com.facebook.orca")
					|| packageName.equals("com.whatsapp") || packageName.equals("com.facebook.katana") || packageName.equals("com.android.mms") || packageName.equals("com.yahoo.mobile.client.android.mail")){
				try {
					apps.add((String) getPackageManager().getApplicationLabel(resolveInfo.activityInfo.applicationInfo));
					icons.add(getPackageManager().getApplicationIcon(packageName));
					packageNames.add(packageName);
					classNames.add(resolveInfo.activityInfo.name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The adapter receives labels and icons as arrays in list order, matching the indexes used
		// in the click handler below.
		AboutActivityShareListAdapter adapter = new AboutActivityShareListAdapter(getApplicationContext(), apps.toArray(new String[0]), icons.toArray(new Drawable[0]));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Log.i(TAG,"Sharing via ..[" + item + "].." + apps.get(item));

				Intent iShare;
				iShare = new Intent(Intent.ACTION_SEND, null);
				iShare.setType("text/plain");
				String packageName = packageNames.get(item);
				String className = classNames.get(item);
				Log.i(TAG,"Package: " + packageName + ", Class: " + className);
				// setClassName makes the intent explicit, so it goes straight to the picked
				// activity without a system chooser.
				iShare.setClassName(packageName, className);
				String appName = getString(R.string.english_ime_name);
				String downloadUrl = getString(R.string.app_download_url);
				// Labels are compared as displayed text. When the picked app's label matches one
				// of these three mail app names, a subject line is added as well; otherwise only
				// the body text is sent.
				if (apps.get(item).equals("Mail") || apps.get(item).equals("Gmail") || apps.get(item).equals("Y! Mail")){
					iShare.putExtra(Intent.EXTRA_SUBJECT, String.format("Get %s on your mobile device!",appName) );
					iShare.putExtra(Intent.EXTRA_TEXT, String.format("Get %s on your device from %s",appName, downloadUrl) );
				} else
					iShare.putExtra(Intent.EXTRA_TEXT, String.format("Get %s on your device from %s",appName, downloadUrl));
				startActivity(iShare);

			}
		} );

		// The listener does nothing; the negative button dismisses the dialog by itself.
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	private void sendFeedback(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.send_feedback));
		builder.setIcon(R.drawable.app_icon);


		Intent iShare = new Intent(Intent.ACTION_SEND, null);
		iShare.setType("text/plain");
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(iShare, PackageManager.MATCH_DEFAULT_ONLY|PackageManager.GET_RESOLVED_FILTER);

		Iterator<ResolveInfo> iter = pkgAppsList.iterator();
		ResolveInfo resolveInfo;
		String packageName = null;

		Log.i(TAG, "items in pkgAppsList = " + pkgAppsList.size());
		final ArrayList<String> apps = new ArrayList<String>();
		final ArrayList<Drawable> icons = new ArrayList<Drawable>();
		final ArrayList<String> packageNames = new ArrayList<String>();
		final ArrayList<String> classNames = new ArrayList<String>();
		while (iter.hasNext()) {
			resolveInfo = iter.next();
			packageName = resolveInfo.activityInfo.packageName;
			Log.i(TAG, "     packageName:" + resolveInfo.activityInfo.packageName + ", className:" + resolveInfo.activityInfo.name);
			// The query matches tellFriends, but this filter keeps three fixed mail packages plus
			// any package whose name contains "email".
			if (packageName.equals("com.htc.android.mail") || packageName.equals("com.google.android.gm")
					|| packageName.equals("com.yahoo.mobile.client.android.mail") || packageName.contains("email")){
				try {
					apps.add((String) getPackageManager().getApplicationLabel(resolveInfo.activityInfo.applicationInfo));
					icons.add(getPackageManager().getApplicationIcon(packageName));
					packageNames.add(packageName);
					classNames.add(resolveInfo.activityInfo.name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		AboutActivityShareListAdapter adapter = new AboutActivityShareListAdapter(getApplicationContext(), apps.toArray(new String[0]), icons.toArray(new Drawable[0]));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Log.i(TAG,"Sharing via ..[" + item + "].." + apps.get(item));

				Intent iShare;
				iShare = new Intent(Intent.ACTION_SEND, null);
				iShare.setType("text/plain");
				String packageName = packageNames.get(item);
				String className = classNames.get(item);
				Log.i(TAG,"Package: " + packageName + ", Class: " + className);
				iShare.setClassName(packageName, className);

				// Reads the settings object created in onCreate; an unset user id comes back as
				// "0" and goes into the message footer as is.
				String username = settings.getUserId();
				PackageManager manager = getApplicationContext().getPackageManager();
				PackageInfo info = null;
				// If the lookup throws, both stay empty and the subject reads "Feedback from
				// <name> . (Android)"; on success, name 1.4 and code 27 give "Feedback from <name>
				// 1.4.27 (Android)".
				String versionNo = "";
				String versionCode = "";
				try {
					Log.d(TAG, "Getting package name at sendFeedback");
					info = manager.getPackageInfo(getPackageName(), 0);
					versionNo = info.versionName;
					versionCode = info.versionCode + "";
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// Leaves blank lines for the user to type above a divider, then adds a footer of
				// device model, user id and OS release, for example "<model> / 0 / Android
				// <release>".
				String msg = String.format("Type your message here:\n\n\n______________________________________\n%s / %s / Android %s",   Build.MODEL,username,Build.VERSION.RELEASE);

				String appName = getString(R.string.english_ime_name);
				String feedbackEmail = getString(R.string.app_email);
				iShare.putExtra(Intent.EXTRA_SUBJECT, "Feedback from " + appName + " " + versionNo + "." + versionCode + " (Android)");
				iShare.putExtra(Intent.EXTRA_TEXT, msg);
				// EXTRA_EMAIL takes a String array of recipients; here it holds the single
				// feedback address from resources.
				iShare.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});

				startActivity(iShare);

			}
		} );

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();

	}

}
