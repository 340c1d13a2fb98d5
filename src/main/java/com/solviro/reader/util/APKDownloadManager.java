/*
 * Downloads one file from url into dir on a new thread. When the download finishes, the main
 * thread either opens the installer or shows a failure toast. isInTask is true from the call to
 * download until that main-thread callback runs.
 */
package com.solviro.reader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载安装包到指定目录，下载完成后打开安装界面
 */
public class APKDownloadManager {
	private Context context;
	private String url;
	private String dir;
	/** 是否正在下载 */
	public boolean isInTask;

	public APKDownloadManager(Context context, String url, String dir) {
		// The application context is kept so that the manager holds no activity.
		this.context = context.getApplicationContext();
		this.url = url;
		this.dir = dir;
	}

	public void download() {
		isInTask = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file takes its name from the URL's last path segment.
				final File file = new File(dir, Uri.parse(url).getLastPathSegment());
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					file.getParentFile().mkdirs();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						int n;
						// Copies in 8 KB chunks until read returns no more bytes.
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					}
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared on the main thread, at the same moment the result is shown.
						isInTask = false;
						if (done) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// NEW_TASK is required because the context is the application, not an
							// activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
