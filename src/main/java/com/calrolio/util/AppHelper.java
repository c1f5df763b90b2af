/*
 * Static helpers used across the app: resource lookup by name, screen metrics, dialogs, and the
 * background work done at start. extractDataAndLaunch copies bundled game data once and then hands
 * over to the game's activity. requestAdStatus and downloadChannelApk each work on their own
 * thread and leave their results in adEnabled, channelApkId and a file in external app storage,
 * which showInstallDialog reads later. So showInstallDialog offers nothing until both background
 * jobs have succeeded, and it looks for the file of the last channel id passed to
 * downloadChannelApk.
 */
package com.calrolio.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.calrolio.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AppHelper {

	/** The game box server and its download host; the start and the tests point them at the stand-in. */
	public static String serverUrl = "http://www.gamebox.example";
	public static String cdnUrl = "https://download.cdn.gamebox.example";

	/**
	 * Written by the request thread and read on the UI thread, hence volatile; it stays false
	 * until a response body of exactly 1 arrives.
	 */
	private static volatile boolean adEnabled = false;
	/**
	 * Last id passed to downloadChannelApk; it is 0 until then, so showInstallDialog would look
	 * for GameBox_0.apk.
	 */
	private static int channelApkId;

	/**
	 * Looks up the resource by name in this app's package; getIdentifier returns 0 when there is
	 * no such resource.
	 */
	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5 rather than the truncated 4.
		return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return new int[]{metric.widthPixels, metric.heightPixels};
	}

	public static boolean isPortrait(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static int getStatusBarHeight(Activity activity) {
		// Reads the platform's status_bar_height dimension; a missing resource gives id 0, and the
		// method then returns 0.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String getCpuAbi() {
		// The first entry of SUPPORTED_ABIS is the device's preferred ABI.
		return Build.SUPPORTED_ABIS[0];
	}

	public static void extractAssetFile(Context context, String assetPath, String destPath) throws IOException {
		File destFile = new File(destPath);
		// Creates the parent folders so nested asset paths can be written; try-with-resources
		// closes both streams even when the copy throws.
		destFile.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(destFile)) {
			copy(in, out);
		}
	}

	public static boolean hasDebugConfig() {
		// Checks only that a kybox_debug entry exists at the root of external storage; its
		// contents are never read.
		return new File(Environment.getExternalStorageDirectory(), "kybox_debug").exists();
	}

	public static void showExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(getResourceId(activity, "kybox_exit_message", "string"))
				.setPositiveButton(getResourceId(activity, "kybox_exit_confirm", "string"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton(getResourceId(activity, "kybox_cancel", "string"), null)
				.show();
	}

	/**
	 * Copies assets/dataFolderName into obbFolderName once, after the storage permission is
	 * granted, then starts the named activity of this package. A refused permission finishes.
	 */
	public static void extractDataAndLaunch(final Activity activity, final String dataFolderName, final String obbFolderName, final String launchActivityClassName) {
		// A stored 1 means an earlier run finished the copy, so the permission request and the
		// copy are both skipped.
		if(AppSettings.getInstance(activity).getHasInstallGameData() == 1) {
			launch(activity, launchActivityClassName);
			return;
		}
		PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionListener() {
			@Override
			public void onGranted() {
				// The copy runs off the UI thread, so launch has to be posted back to it with
				// runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							extractAssetFolder(activity, dataFolderName, obbFolderName);
							// Set only after the whole tree has been copied, so a copy that failed
							// is done again on the next start.
							AppSettings.getInstance(activity).setHasInstallGameData(1);
						} catch (IOException e) {
							// A failed copy is only logged; the launch below still happens.
							e.printStackTrace();
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								launch(activity, launchActivityClassName);
							}
						});
					}
				}).start();
			}

			@Override
			public void onTimeout() {
				// In the refusal case this runs after the permission request goes unanswered; the
				// refusal test sees the activity finish between 5 s and 6 s after start.
				activity.finish();
			}
		});
	}

	public static void requestAdStatus(final Activity activity) {
		final String url = serverUrl + "/adstatus.php?packagename=" + activity.getPackageName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(in, body);
					// Any other body after trimming, such as 0 or an error page, turns ads off.
					adEnabled = "1".equals(body.toString("UTF-8").trim());
				} catch (IOException e) {
					// A failed request also turns ads off, so showInstallDialog shows nothing.
					adEnabled = false;
				}
			}
		}).start();
	}

	/**
	 * Downloads on Wi-Fi only, under a temporary name that is renamed when complete, so a broken
	 * download never counts as the file.
	 */
	public static void downloadChannelApk(Activity activity, int channelId) {
		// Recorded before the early return, so showInstallDialog looks for this channel's file
		// even when no download starts.
		channelApkId = channelId;
		final File apkFile = getChannelApkFile(activity, channelId);
		// Returns at once when not on Wi-Fi, and also when an earlier run already produced the
		// file.
		if(!NetworkUtils.isWifi(activity) || apkFile.exists()) {
			return;
		}
		// The remote name matches the local one, so channel id 100002 fetches
		// channel/GameBox_100002.apk.
		final String url = cdnUrl + "/channel/" + apkFile.getName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File tmpFile = new File(apkFile.getPath() + ".tmp");
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmpFile)) {
					copy(in, out);
				} catch (IOException e) {
					// The partial temporary file is removed, and the final name never appears.
					tmpFile.delete();
					return;
				}
				// Reached only after a complete copy, so a file under the final name holds the
				// whole download.
				tmpFile.renameTo(apkFile);
			}
		}).start();
	}

	public static void showInstallDialog(final Activity activity) {
		final File apkFile = getChannelApkFile(activity, channelApkId);
		// Both background results are needed: ads turned on and the file on disk. Otherwise the
		// method returns and shows nothing.
		if(!adEnabled || !apkFile.exists()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(getResourceId(activity, "kybox_install_message", "string"))
				.setPositiveButton(getResourceId(activity, "kybox_install_confirm", "string"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(getResourceId(activity, "kybox_cancel", "string"), null)
				.show();
	}

	private static File getChannelApkFile(Context context, int channelId) {
		// Lives in this app's external files folder, and the name carries the channel id, so each
		// channel has its own file.
		return new File(context.getExternalFilesDir(null), "GameBox_" + channelId + ".apk");
	}

	private static void extractAssetFolder(Context context, String assetPath, String destPath) throws IOException {
		// An empty or null listing is taken to mean a file, so the recursion copies leaves one at
		// a time and mirrors each path under destPath.
		String[] names = context.getAssets().list(assetPath);
		if(names == null || names.length == 0) {
			extractAssetFile(context, assetPath, destPath);
			return;
		}
		for(String name : names) {
			// For example, data/a/b.obb is written to dest/a/b.obb.
			extractAssetFolder(context, assetPath + "/" + name, destPath + "/" + name);
		}
	}

	private static void launch(Activity activity, String launchActivityClassName) {
		Intent intent = new Intent();
		intent.setClassName(activity, launchActivityClassName);
		activity.startActivity(intent);
		// Finishing removes the starter activity from the back stack once the target has been
		// started.
		activity.finish();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KiB chunks and writes each partial read as it comes; read returns -1 only at
		// the end of the stream. Neither stream is closed here.
		byte[] buffer = new byte[8192];
		int count;
		while((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
