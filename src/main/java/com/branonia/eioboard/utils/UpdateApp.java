/*
 * Downloads the file at the URL given as the first execute argument to download/update.apk on
 * external storage, then opens it with the package-archive viewer. A horizontal progress dialog
 * and an ongoing notification track the download; both are set up on the UI thread in onPreExecute
 * and updated from the background loop. setContext must be called before execute, because the
 * constructor does not store its context and onPreExecute and doInBackground both read the field.
 * Any exception during the download makes the task return false, and onPostExecute then cancels
 * the notification and turns the dialog into an error message.
 */
package com.branonia.eioboard.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.branonia.eioboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AsyncTask<String, Void, Boolean>{

	private Context context;
	private ProgressDialog dialog;

	/**
	 * A fixed id makes each notify replace the same notification and lets the failure path cancel
	 * it.
	 */
	private final int mNotifId = 1924551;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifManager;

	public UpdateApp(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgressNumberFormat("%1d/%2d Bytes");
		mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void onPreExecute() {
		dialog.setTitle("Downloading Update!");
		dialog.setMessage("Connecting...");
		dialog.show();

		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("EIOBoard Update").setContentText("Download in progress...").setSmallIcon(R.drawable.ic_notification);
		mBuilder.setOngoing(true);
		mBuilder.setColor(context.getResources().getColor(R.color.action_bar_background));
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		try {
			// Only the first argument is read.
			URL url = new URL(arg0[0]);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false);
			c.connect();

			String PATH = Environment.getExternalStorageDirectory() + "/download/";
			File file = new File(PATH);
			file.mkdirs();
			File outputFile = new File(file, "update.apk");
			if (outputFile.exists()) {
				outputFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(outputFile);

			InputStream is = c.getInputStream();
			// Sends an empty progress update, which switches the dialog text from Connecting to
			// Downloading once the stream is open.
			publishProgress();
			byte[] buffer = new byte[4096];
			int len1 = 0;
			double total = 0, progress = 0;
			total = Double.parseDouble(c.getContentLength()+"");
			// Starting at 0 makes the first chunk always refresh the notification.
			long updateTime = 0;
			dialog.setMax((int) total);
			while ((len1 = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len1);
				progress += len1;
				dialog.setProgress((int) progress);
				// Percentage of bytes received, for example 1048576 of 4194304 bytes gives 25.
				int downloadPrct = (int)(progress/total*100);
				// Update the notification at most once per second
				if(System.currentTimeMillis() - updateTime >= 1000) {
					updateTime = System.currentTimeMillis();
					mBuilder.setProgress(100, downloadPrct, false);
					mBuilder.setContentInfo(downloadPrct+"%");
					mNotifManager.notify(mNotifId, mBuilder.build());
				}
			}
			fos.close();
			is.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(PATH + "update.apk")), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ONE_SHOT lets this pending intent be used once, so the installer can be opened
			// from the finished notification a single time.
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentText("Download Complete")
			.setProgress(0,0,false)
			.setContentInfo("");
			mBuilder.setContentIntent(pIntent);
			mBuilder.setOngoing(false);
			mBuilder.setAutoCancel(true);
			mNotifManager.notify(mNotifId, mBuilder.build());
			// FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("UpdateAPP", "Update error! " + e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		// The dialog's text is changed on the UI thread
		dialog.setMessage("Downloading...");
	}

	public void onPostExecute(Boolean result) {
		// On success the dialog is closed. On failure it stays open, reworded as an error, and
		// gets an Okay button whose listener does nothing.
		if (result) {
			if(dialog.isShowing()) dialog.dismiss();
		} else {
			mNotifManager.cancel(mNotifId);
			dialog.setTitle("Error");
			dialog.setMessage("An error occured while downloading. Please try again.");
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
		}
	}
}
