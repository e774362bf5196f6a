/*
 * Asks the server whether a newer build exists and, if so, guides the user through installing it.
 * checkUpdate sends the app key and platform encrypted, decrypts the reply and compares its
 * version_code with the installed one. A higher code opens a notice dialog. Its confirm button
 * opens a progress dialog and starts a background thread, which writes the package to a file. The
 * thread posts progress and completion back through mHandler, and a completed download goes to the
 * system installer. The listener, if set, hears once per check that the request has ended.
 */
package com.renralin.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.utils.AesUtil;

/**
 * 检查新版本：0为每天的静默检查，1为用户手动检查（已是最新版本时提示）。
 * 有新版本时弹出对话框，下载安装包并交给系统安装。
 */
public class UpdateManager {
	private Context mContext;
	private UpdateChangedListener listener;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Set to true by the progress dialog's cancel button and read by the download thread before
	 * each chunk. Once true, no install follows.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Bound to the main looper so the download thread can post view changes to the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setListener(UpdateChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * type 1 shows a toast when there is no update or the request fails; any other value stays
	 * silent. Throws only if building the request JSON fails.
	 */
	public void checkUpdate(final int type) throws JSONException {
		String realJsonValue = new JSONStringer().object()
				.key("app_key").value(QingbiRestClient.appkey())
				.key("platform_type").value("2")
				.endObject().toString();
		RequestParams params = null;
		try {
			// The JSON goes out AES-encrypted as the single data parameter.
			params = new RequestParams("data", AesUtil.encrypt(realJsonValue));
		} catch (Exception e) {
			e.printStackTrace();
		}
		QingbiRestClient.get("/version?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The listener is told before parsing, so it still hears of the end if the reply
				// cannot be decrypted or read.
				finish();
				try {
					JSONObject jsonobj = new JSONObject(AesUtil.decrypt(new String(responseBody)));
					if (jsonobj.getString("status").equals("success")) {
						JSONObject data = jsonobj.getJSONObject("data");
						int versionCode = mContext.getPackageManager()
								.getPackageInfo(mContext.getPackageName(), 0).versionCode;
						// Example: installed 12 and server 13 opens the dialog and returns, which
						// skips the toast; server 12 falls through.
						if (data.getInt("version_code") > versionCode) {
							showNoticeDialog(data.getString("version_name"), data.getString("url"));
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a non-success status, an equal or lower version, or any parse error.
				if (type == 1) {
					Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				finish();
				if (type == 1) {
					Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void finish() {
		if (listener != null) {
			listener.checkVersionsfinish();
		}
	}

	private void showNoticeDialog(String versionName, final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(mContext.getString(R.string.soft_update_info) + " " + versionName)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The notice dialog only asks; the download starts with the progress
						// dialog.
						showDownloadDialog(url);
					}
				})
				.setNegativeButton(R.string.soft_update_later, null)
				.show();
	}

	private void showDownloadDialog(String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				})
				.show();
		// Runs right after the dialog is shown, so mProgress and mDownloadDialog are set before
		// the thread posts to them.
		downloadApk(url);
	}

	private void downloadApk(final String url) {
		// Always the same name, so each download overwrites the previous package.
		final File apkFile = new File(mContext.getExternalFilesDir(null), "update.apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0;
					int numread;
					// The flag is checked before each read, so after a cancel the loop stops
					// before the next 4 KB chunk.
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Percent done, computed in long so large files do not overflow int.
						// Example: 2,000,000 of 4,000,000 bytes gives 50. An unknown length (-1)
						// keeps the bar at 0.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						// progress is final per chunk, so each posted task shows the value of its
						// own chunk.
						mHandler.post(new Runnable() {
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
					fos.close();
					is.close();
					// After a cancel the partial file stays, and the cancel button has already
					// closed the dialog.
					if (!cancelUpdate) {
						mHandler.post(new Runnable() {
							public void run() {
								mDownloadDialog.dismiss();
								installApk(apkFile);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On any error the progress dialog closes without a message.
					mHandler.post(new Runnable() {
						public void run() {
							mDownloadDialog.dismiss();
						}
					});
				}
			}
		}.start();
	}

	private void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Lets the installer start even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file is passed as a file: URI with the package-archive type so the system installer
		// handles it.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
