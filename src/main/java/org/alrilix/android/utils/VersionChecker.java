/*
 * Checks a server endpoint for a newer build and offers to update. It compares the JSON "version"
 * against the installed versionCode and, if the user agrees, downloads the APK to a fixed cache
 * path while a notification shows progress. Before the system installer opens, it verifies that
 * the file's package name and signing certificates match the running app. isChecking is set in
 * start and cleared when the dialog is answered or when the check ends with no update or an error.
 */
package org.alrilix.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.alrilix.android.App;
import org.alrilix.android.R;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

public class VersionChecker
{
	/**
	 * Used only for the version request; the APK download goes through App's shared kjHttp.
	 */
	private KJHttp versionRequest = new KJHttp();
	/**
	 * One fixed path shared by downloadApk, pause and installAPK; any earlier file there is
	 * deleted before a new download.
	 */
	private String fileSavePath = App.CACHE + "app.apk";
	/**
	 * Set from the JSON "url" in onSuccess and read later by downloadApk and pause.
	 */
	private String downloadStr = "";
	/**
	 * A single id, so progress updates replace the same notification and cancel removes it.
	 */
	private int msgID = 1001;
	private Notification msgNoti = null;
	private NotificationManager msgManager = null;
	/**
	 * The notification's custom view; onLoading updates its progress bar and then re-posts the
	 * notification.
	 */
	private RemoteViews rv = null;
	/**
	 * Stays 0 until start reads the package info; if that lookup fails, any positive remote
	 * version offers an update.
	 */
	private int version = 0;

	public String versionName = "";
	public boolean isChecking;
	/**
	 * The update dialog is built against this activity.
	 */
	public Activity mActivity;

	private HttpCallBack httpBack = new HttpCallBack()
	{
		@Override
		public void onSuccess(String t)
		{
			super.onSuccess(t);
			Clog.log("VersionCheckStr:" + t);
			try
			{
				JSONObject versionJson = new JSONObject(t);
				// A missing or null "version" ends the check quietly. When it is present, "url" is
				// required: getString throws JSONException, which is caught below.
				if (!versionJson.isNull("version"))
				{
					int remoteVersion = versionJson.getInt("version");
					downloadStr = versionJson.getString("url");
					Clog.log("now remote app version:" + remoteVersion + " now app version:" + version + "  download Url:" + downloadStr);

					// Example: remote 12 against local 11 shows the dialog, while 11 against 11
					// ends the check without one.
					if (remoteVersion > version)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setTitle("软件更新");
						builder.setMessage("检测到新版本,是否下载更新");
						// Not cancelable, so only the two buttons close it, and both clear
						// isChecking.
						builder.setCancelable(false);
						builder.setPositiveButton("更新", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								msgNoti = new Notification();
								msgNoti.icon = R.mipmap.ic_launcher;
								msgNoti.tickerText = "古诗文网更新中...";
								msgNoti.flags = Notification.FLAG_AUTO_CANCEL;
								rv = new RemoteViews(App.getInstance().getApplicationContext().getPackageName(), R.layout.download_view);
								rv.setTextViewText(R.id.downloadTitle, "古诗文网更新中...");
								msgNoti.contentView = rv;
								msgManager = (NotificationManager) App.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
								// The notification is posted before the download starts, so each
								// onLoading call updates an existing entry.
								msgManager.notify(msgID, msgNoti);
								downloadApk();
								// isChecking is cleared as soon as the download is queued, not
								// when it finishes.
								isChecking = false;
							}
						});

						builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								isChecking = false;
							}
						});

						Dialog noticeDialog = builder.create();
						noticeDialog.show();
					}
					else
					{
						isChecking = false;
					}
				}
				else
				{
					isChecking = false;
				}
			}
			catch (JSONException e)
			{
				Clog.log("VersionCheckError:" + e.getMessage());
				isChecking = false;
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg)
		{
			super.onFailure(errorNo, strMsg);
			Clog.log("VersionCheckError:" + strMsg + "," + errorNo);
			isChecking = false;
		}
	};

	public void start(Activity mActivity)
	{
		isChecking = true;

		this.mActivity = mActivity;
		// 获取服务器最新版本信息
		versionRequest.get(App.siteUrl + "version.aspx?n=" + Math.random(), httpBack);
		try
		{
			PackageInfo info = App.getInstance().getApplicationContext().getPackageManager().getPackageInfo(App.getInstance().getApplicationContext().getPackageName(), 0);
			// version is filled in after the request is queued, and the response callback reads it
			// when the reply arrives.
			version = info.versionCode;
			versionName = info.versionName;
			Clog.log("versionName:" + versionName + "  versionCode:" + version);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			Clog.log("did not found versionCode");
		}
	}

	private void downloadApk()
	{
		File apkfile = new File(fileSavePath);
		if (apkfile.exists())
		{
			Clog.log("file exist, delete it");
			// Removing an old file means installAPK only ever sees the file from this download.
			apkfile.delete();
		}
		Clog.log("download URL:" + downloadStr + "  filePath:" + fileSavePath);

		App.getInstance().kjHttp.download(fileSavePath, downloadStr, new HttpCallBack()
		{
			@Override
			public void onSuccess(byte[] t)
		    {
				super.onSuccess(t);
				// The progress notification is removed before the installer is launched.
				msgManager.cancel(msgID);
				installAPK();
				Clog.log( "download success");
		    }
			@Override
			public void onLoading(long count, long current)
		    {
				super.onLoading(count, current);
				// Multiplying before dividing keeps integer precision; for example, 250 of 1000
				// bytes gives 25.
				int current_scale = (int)((current*100)/count);
				rv.setProgressBar(R.id.downloadPro, 100, current_scale, false);
				msgManager.notify(msgID, msgNoti);
		    }
			@Override
			public void onFailure(int errorNo, String strMsg)
		    {
				super.onFailure(errorNo, strMsg);
				// A failed download only removes the notification, and the user gets no other
				// message.
				msgManager.cancel(msgID);
				Clog.log( "download error:"+strMsg+" No:"+errorNo);
		    }
		});
	}

	@SuppressWarnings("unused")
	private void pause()
	{
		App.getInstance().kjHttp.getDownloadController(fileSavePath, downloadStr).pause();
	}

	private void installAPK()
	{
		File apkfile = new File(fileSavePath);
		// A file that exists but fails the package or signer check is deleted, and no installer is
		// launched.
		if (apkfile.exists() && !matchesInstalledPackage(apkfile))
		{
			Clog.log("downloaded apk does not match installed package or signer");
			apkfile.delete();
			return;
		}
		if (apkfile.exists())
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			System.out.println("filepath="+apkfile.toString() +"  "  +apkfile.getPath());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			// A file URI with the package-archive MIME type opens the system installer. NEW_TASK
			// is needed because the activity is started from the application context, not from an
			// Activity.
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
			App.getInstance().getApplicationContext().startActivity(i);
			
			// The app's own process is ended right after the installer is started.
			android.os.Process.killProcess(android.os.Process.myPid());
			if (apkfile.exists())
			{
				apkfile.delete();
			}
		}
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares the running
	 * app's package name, and its set of signers equals the installed set. Sets ignore order and
	 * duplicates, and Signature equality compares raw certificate bytes. Any failed lookup yields
	 * false.
	 */
	private boolean matchesInstalledPackage(File apkfile)
	{
		Context ctx = App.getInstance().getApplicationContext();
		PackageManager pm = ctx.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !ctx.getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
			{
				return false;
			}
			Set<Signature> expected = new HashSet<Signature>(Arrays.asList(installed.signatures));
			Set<Signature> actual = new HashSet<Signature>(Arrays.asList(archive.signatures));
			return expected.equals(actual);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
