/*
 * Adapts OkHttp3 to Picasso's Downloader. load maps Picasso's network policy onto OkHttp cache
 * control, runs the call synchronously and hands the body stream to Picasso. shutdown closes the
 * client's response cache.
 */
package com.solviro.reader.util;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Picasso 2.5 的下载器，用 OkHttp3 取图片
 */
public class OkHttp3Downloader implements Downloader {
	private final OkHttpClient client;

	public OkHttp3Downloader(OkHttpClient client) {
		this.client = client;
	}

	@Override
	public Response load(Uri uri, int networkPolicy) throws IOException {
		Request.Builder builder = new Request.Builder().url(uri.toString());
		// Offline-only forces the cache; an image that is not cached then comes back as an
		// unsuccessful response, which is thrown below.
		if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
			builder.cacheControl(CacheControl.FORCE_CACHE);
		} else if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
			builder.cacheControl(CacheControl.FORCE_NETWORK);
		}
		okhttp3.Response response = client.newCall(builder.build()).execute();
		if (!response.isSuccessful()) {
			// Closing releases the connection, since no body is handed on.
			response.close();
			throw new ResponseException(response.code() + " " + response.message(), networkPolicy,
					response.code());
		}
		ResponseBody body = response.body();
		// Picasso owns and closes the stream from here. The cached flag is set when any cached
		// response took part, and contentLength is -1 when the length is unknown.
		return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
	}

	@Override
	public void shutdown() {
		if (client.cache() != null) {
			try {
				client.cache().close();
			} catch (IOException ignored) {
			}
		}
	}
}
