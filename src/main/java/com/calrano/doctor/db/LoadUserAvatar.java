/*
 * Loads avatar bitmaps by URL through three layers: an in-memory LRU cache, a file cache directory
 * and a background download. A hit in either cache returns the bitmap at once. A miss returns null
 * and starts a thread whose result is cached and handed to the callback on the main thread.
 */
package com.calrano.doctor.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像加载：内存缓存 -> 文件缓存 -> 下载（下载完成后在主线程回调）
 */
public class LoadUserAvatar {

	/**
	 * With the default entry sizing the limit counts bitmaps, so at most 30 stay in memory.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			30);
	private File cacheDir;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LoadUserAvatar(Context context, String dir) {
		cacheDir = new File(dir);
		// SD卡未挂载或目录不可写时（如无存储权限）使用应用缓存目录
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !(cacheDir.isDirectory() || cacheDir.mkdirs())
				|| !cacheDir.canWrite()) {
			cacheDir = context.getCacheDir();
		}
	}

	/**
	 * 有缓存时直接返回图片；否则返回 null，并在后台下载，完成后回调
	 */
	public Bitmap loadImage(final ImageView imageView, final String url,
			final ImageDownloadedCallBack callBack) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		final File file = new File(cacheDir, url.replaceAll("[^A-Za-z0-9._-]",
				"_"));
		if (file.exists()) {
			// A cached file that fails to decode falls through to a fresh download.
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
				return bitmap;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap downloaded = download(url, file);
				// Failed downloads end here without a callback, so the caller only hears about
				// successful ones.
				if (downloaded == null) {
					return;
				}
				memoryCache.put(url, downloaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageDownloaded(imageView, downloaded);
					}
				});
			}
		}).start();
		return null;
	}

	private Bitmap download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			File tmp = new File(file.getPath() + ".tmp");
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			// The data goes to a temporary file first and is moved to the cache name only if it
			// decodes, so a partial or undecodable download is not stored under that name.
			Bitmap bitmap = BitmapFactory.decodeFile(tmp.getPath());
			if (bitmap != null) {
				tmp.renameTo(file);
			} else {
				tmp.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static interface ImageDownloadedCallBack {
		void onImageDownloaded(ImageView imageView, Bitmap bitmap);
	}
}
