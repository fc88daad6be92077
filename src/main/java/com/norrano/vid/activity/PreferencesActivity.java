/*
 * Shows the preference screen from R.xml.preferences and attaches click handlers to its entries.
 * The download folder path, kept under "downloadFolder" in the default shared preferences, drives
 * the hidegallery checkbox: a last path segment starting with a dot counts as hidden. Clicking
 * hidegallery renames the folder to add or strip that dot, saves the new path, broadcasts a media
 * rescan and closes the screen. When Utils.TARGET_MARKET is "GooglePlay" two entries open store
 * pages, and the folder entry opens ReactiveDirectoryChooserActivity, which stores the picked
 * folder itself.
 */
package com.norrano.vid.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norrano.vid.R;
import com.norrano.vid.Utils;

import java.io.File;

public class PreferencesActivity extends PreferenceActivity {
	
	/**
	 * Default shared preferences, set in onCreate and fetched again on each hidegallery click.
	 */
	protected SharedPreferences settings;
	/**
	 * Download folder path as last read; the hidegallery handler reassigns it while building scan
	 * paths.
	 */
	private String folderString;
	private String PACKAGE_NAME;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call, since the keys looked up below come from this
		// resource.
		addPreferencesFromResource(R.xml.preferences);
		PACKAGE_NAME = getApplicationContext().getPackageName();
		
		CheckBoxPreference hidegallery = (CheckBoxPreference) findPreference("hidegallery");
		// GET THE SHARED PREFERENCES
		settings = PreferenceManager.getDefaultSharedPreferences(
				PreferencesActivity.this);
		// Falls back to VidDownload under external storage when no folder has been stored yet.
		this.folderString = settings
				.getString(
						"downloadFolder",
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/VidDownload");

		// Splits at the last slash: "/sdcard/.VidDownload" gives the name ".VidDownload", so the
		// box starts checked; "/sdcard/VidDownload" leaves it unchecked.
		int index = folderString.lastIndexOf("/");
		String beforeCharacter = folderString.substring(0, index);
		String afterCharacter = folderString.substring(index + 1);
		if (afterCharacter.startsWith(".")) {
			hidegallery.setChecked(true);
		} else {
			hidegallery.setChecked(false);
		}
		
		// Only the GooglePlay build gets listeners on the two store entries; other builds leave
		// them without click handling.
		if (Utils.TARGET_MARKET.equals("GooglePlay")) {
			findPreference("customRate").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(
								Preference preference) {
							Intent goToMarket = null;
							if (PACKAGE_NAME.equals("com.norrano.vid")) {
								// Tries the market: scheme first; if no installed app handles it,
								// ActivityNotFoundException falls back to the store web page.
								try {
									goToMarket = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.norrano.vid"));
									startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									goToMarket = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id=com.norrano.vid"));
									startActivity(goToMarket);
								}
							} else {
								try {
									goToMarket = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id=com.norrano.vid"));
									startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									goToMarket = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id=com.norrano.vid"));
									startActivity(goToMarket);
								}
							}
							// Returning true marks the click as handled.
							return true;
						}
					});
			findPreference("customMore").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference arg0) {
							Intent goToMarket = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/developer?id=AppPublisher"));
							startActivity(goToMarket);

							return true;
						}
					});
		}

		findPreference("hidegallery").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference arg0) {
						try {
							// Re-reads the stored path at click time, because it may have changed
							// since onCreate.
							settings = PreferenceManager
									.getDefaultSharedPreferences(PreferencesActivity.this);
							folderString = settings
									.getString(
											"downloadFolder",
											Environment
													.getExternalStorageDirectory()
													.getAbsolutePath() + "/VidDownload");
							int index = folderString.lastIndexOf("/");
							String beforeCharacter = folderString.substring(0,
									index);
							String afterCharacter = folderString
									.substring(index + 1);

							Log.e("Dir", beforeCharacter + " "
									+ afterCharacter);
							File from = null;
							File to = null;
							// Toggles the dot: "/sdcard/VidDownload" becomes
							// "/sdcard/.VidDownload", and "/sdcard/.VidDownload" becomes
							// "/sdcard/VidDownload".
							if (!afterCharacter.startsWith(".")) {
								from = new File(beforeCharacter + "/"
										+ afterCharacter);
								to = new File(beforeCharacter + "/."
										+ afterCharacter);
							} else if (afterCharacter.startsWith(".")) {
								from = new File(beforeCharacter + "/"
										+ afterCharacter);
								to = new File(beforeCharacter + "/"
										+ afterCharacter.substring(1));
							}
							// When renameTo returns false, nothing is saved, scanned or closed.
							if (from.renameTo(to)) {
								final SharedPreferences downloadPath = PreferenceManager
										.getDefaultSharedPreferences(PreferencesActivity.this);
								SharedPreferences.Editor editor = downloadPath
										.edit();
								editor.putString("downloadFolder",
										to.getAbsolutePath());
								// commit writes synchronously, so the new path is stored before
								// the activity finishes.
								editor.commit();
								Log.e("SUCCESS", "SUCCESS " + to);
								// From KitKat on each file gets its own scan broadcast; earlier
								// versions get one media-mounted broadcast for the folder.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									File[] files = to.listFiles();
									for (int ii = 0; ii < files.length; ii++) {

										File f1 = files[ii];
										// Subfolders are skipped, so only files directly inside
										// the folder are scanned.
										if (f1.isDirectory()) {
											continue;
										} else {
											// The path built here always drops a leading dot from
											// the folder name, whichever way the rename went: for
											// "/sdcard/.VidDownload" and a file "a.mp4" the URI is
											// "/sdcard/VidDownload/a.mp4".
											if (afterCharacter.startsWith(".")) {
												afterCharacter = afterCharacter
														.substring(1);
											}

											folderString = beforeCharacter
													+ "/" + afterCharacter;
											Log.e("SUCCESS FILE", folderString
													+ "/" + f1.getName());
											Intent mediaScanIntent = new Intent(
													Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
											Uri contentUri = Uri .fromFile(new File(folderString + "/" + f1.getName()));
											mediaScanIntent
													.setData(contentUri);
											PreferencesActivity.this
													.sendBroadcast(mediaScanIntent);
										}
									}
								} else {
									// folderString here still holds the path read before the
									// rename.
									Intent rescanIntent = new Intent(
											Intent.ACTION_MEDIA_MOUNTED,
											Uri.parse("file://"
													+ folderString));
									PreferencesActivity.this
											.sendBroadcast(rescanIntent);
								}
								// Closes the screen after a successful rename, so the checkbox is
								// rebuilt from the new path on the next open.
								PreferencesActivity.this.finish();
							}

						} catch (Exception e) {
							Log.e("EXCEPTION", e.toString());
						}

						// Returning false lets the default click handling run as well.
						return false;
					}
				});

		// The chooser activity saves the picked folder on its own; nothing is read back here.
		findPreference("folder").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference arg0) {

						try {
							Intent directoryIntent = new Intent(
									PreferencesActivity.this
											.getApplicationContext(),
									ReactiveDirectoryChooserActivity.class);
							startActivity(directoryIntent);
						} catch (Exception e) {
							Intent reactiveDirectoryIntent = new Intent(
									PreferencesActivity.this
											.getApplicationContext(),
									ReactiveDirectoryChooserActivity.class);

							startActivity(reactiveDirectoryIntent);
						}

						return false;
					}
				});

	}
}
