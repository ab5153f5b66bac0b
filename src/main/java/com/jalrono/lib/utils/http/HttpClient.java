/*
 * Provides one process-wide HTTP client built on OkHttp. init must run before getInstance; it
 * builds the client with 30-second timeouts, a 20 MB disk cache, an accept-all cookie manager and
 * identifying values read from the context. Callers build a request with getRequestBuilder, which
 * adds the client headers only for the configured environment's host. The execute methods then
 * send it through newCall's retry loop, and execute turns a successful body into the requested
 * type. setAuthToken and setLoginCookie change the shared fields, so only builders made after the
 * change see the new values.
 */
package com.jalrono.lib.utils.http;

import android.content.Context;
import android.util.Log;

import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.PackageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.Utils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

	public static final String TAG = HttpClient.class.getSimpleName();

	/**
	 * Counts retries after the first attempt, so by default a request is tried at most twice.
	 */
	private static final int DEFAULT_RETRY_COUNT = 1;

	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes of disk cache.
	 */
	private static final long DEFAULT_HTTP_CACHE_SIZE = 20 * 1024 * 1024;

	private String ixiSrc, deviceId, apiKey, authToken;
	private String loginCookie;
	private int versionCode;
	private OkHttpClient okClient;

	/**
	 * Replaced on each successful init. getInstance returns it, or null before any init.
	 */
	private static HttpClient httpClient;

	public static final void init(Context context, String partner, String cookie, String apiKey) {
		init(context, partner, cookie, apiKey, null);
	}

	public static final void init(Context context, String partner, String loginCookie, String apiKey, String bearerToken) {
		try {
			// If the constructor throws, the field keeps its previous value, which is null if init
			// never succeeded before.
			httpClient = new HttpClient(context, partner, loginCookie, apiKey, bearerToken);
		} catch (Exception e) {

		}
	}

	private HttpClient(Context context, String partner, String loginCookie, String apiKey, String bearerToken) {
		okClient = new OkHttpClient();
		okClient.setConnectTimeout(30, TimeUnit.SECONDS);
		okClient.setReadTimeout(30, TimeUnit.SECONDS);
		okClient.setWriteTimeout(30, TimeUnit.SECONDS);
		ixiSrc = getIxiSrc(context, partner);
		this.loginCookie = loginCookie;
		this.apiKey = apiKey;
		deviceId = Utils.getDeviceId(context);
		authToken = bearerToken;
		versionCode = PackageUtils.getVersionCode(context);
		File cacheDir = context.getCacheDir();
		Cache cache = null;
		try {
			// The cache lives in the app's cache directory. If creating it throws, cache stays
			// null and the client runs with no response cache.
			cache = new Cache(cacheDir, DEFAULT_HTTP_CACHE_SIZE);
		} catch (Exception e) {
		}
		okClient.setCache(cache);
		CookieManager cookieManager = new CookieManager();
		// The manager keeps cookies from responses in memory and sends them back on later matching
		// requests. ACCEPT_ALL takes cookies from any server.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		okClient.setCookieHandler(cookieManager);
	}

	private HttpClient(OkHttpClient okClient) {
		// Used only by the timeout overload of newCall. All fields other than okClient stay unset,
		// so only newCall is called on this instance.
		this.okClient = okClient;
	}

	public static HttpClient getInstance() {
		if (httpClient == null) {
			Log.e(TAG, "HttpClient has not been initialized!");
		}

		return httpClient;
	}

	/**
	 * Returns the raw body stream, which the caller must read and close.
	 */
	public InputStream executePost(String url, MediaType mediaType, String body, int... retryCount) throws IOException {
		Request.Builder requestBuilder = getRequestBuilder(url);
		requestBuilder.post(RequestBody.create(mediaType, body));
		return execute(InputStream.class, requestBuilder.build(), retryCount);
	}

	public <T> T executePost(Class<T> returnType, String url, MediaType mediaType, String body, int... retryCount) throws IOException {
		Request.Builder requestBuilder = getRequestBuilder(url);
		requestBuilder.post(RequestBody.create(mediaType, body));
		return execute(returnType, requestBuilder.build(), retryCount);
	}

	public InputStream executeGet(String url, int... retryCount) throws IOException {
		return executeGet(InputStream.class, url, retryCount);
	}

	public <T> T executeGet(Class<T> returnType, String url, int... retryCount) throws IOException {
		return execute(returnType, getRequestBuilder(url).build(), retryCount);
	}

	public <T> T execute(Class<T> returnType, Request request, int... retryCount) throws IOException {
		// Any response that reaches this point is open and has a body, so the error path below
		// must close it before throwing.
		Response response = newCall(request, retryCount);
		// newCall can return a non-2xx response. This method closes its body and turns it into an
		// IOException.
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("Status Code: " + response.code());
		}
		T returnValue = null;
		if (InputStream.class.equals(returnType)) {
			// The stream and Response cases leave the body open for the caller to consume and
			// close. The String and JSON cases read the whole body here.
			returnValue = returnType.cast(response.body().byteStream());
		} else if (Response.class.equals(returnType)) {
			returnValue = (T) response;
		} else if (String.class.equals(returnType)) {
			returnValue = returnType.cast(response.body().string());
		} else if (JSONObject.class.equals(returnType)) {
			String jsonStr = response.body().string();
			try {
				// Malformed JSON is logged and null is returned, not an exception. Callers asking
				// for JSON types must check for null.
				returnValue = returnType.cast(new JSONObject(jsonStr));
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		} else if (JSONArray.class.equals(returnType)) {
			String jsonStr = response.body().string();
			try {
				returnValue = returnType.cast(new JSONArray(jsonStr));
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		} else {
			throw new RuntimeException("Unsupported Return Type: " + returnType.getCanonicalName());
		}

		return returnValue;
	}

	public Request.Builder getRequestBuilder(String url) {
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		// Client headers are only sent to the configured environment's host: the prefix must end
		// where the host does, so a longer host name that merely begins with it gets none
		String home = NetworkUtils.getEnvironment().getScheme() + "://" + NetworkUtils.getEnvironment().getHost();
		// With home H, the URLs H, H/path, H?q and H#f get the headers. H:8080/path and
		// Hx.net/path get none, because the character right after H is not one of / ? #.
		if (url.startsWith(home) && (url.length() == home.length() || "/?#".indexOf(url.charAt(home.length())) >= 0)) {
			if (StringUtils.isNotEmpty(ixiSrc)) {
				requestBuilder.addHeader("ixiSrc", ixiSrc);
			}

			if (StringUtils.isNotEmpty(loginCookie)) {
				requestBuilder.addHeader("Cookie", loginCookie);
			}

			if (StringUtils.isNotEmpty(authToken)) {
				requestBuilder.addHeader("Authorization", "Bearer " + authToken);
			}
			// These four headers are added on every matching request, even when their values are
			// empty. clientId repeats the ixiSrc value.
			requestBuilder.addHeader("appVersion", Integer.toString(versionCode));
			requestBuilder.addHeader("apiKey", apiKey);
			requestBuilder.addHeader("clientId", ixiSrc);
			requestBuilder.addHeader("deviceId", deviceId);
		}

		return requestBuilder;
	}

	/**
	 * Sets the timeouts for this call only, on a copy of the shared client, so calls that other
	 * threads make meanwhile keep theirs.
	 */
	public Response newCall(Request request, long timeoutMillis, int... retryCount) throws IOException {
		OkHttpClient perCallClient = okClient.clone();
		perCallClient.setConnectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
		perCallClient.setReadTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
		perCallClient.setWriteTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
		// The retry loop runs on a temporary HttpClient that wraps only the copy, so the shared
		// okClient is never changed.
		return new HttpClient(perCallClient).newCall(request, retryCount);
	}

	public Response newCall(Request request, int... retryCount) throws IOException {
		int maxRetries = DEFAULT_RETRY_COUNT;
		if (retryCount.length > 0) {
			// Only the first value is used. Passing 0 gives one attempt, and 2 allows up to three.
			// A negative value skips the loop, so the call throws an IOException reporting zero
			// attempts.
			maxRetries = retryCount[0];
		}

		Response response = null;
		int attemptsMade = 0;
		// One initial attempt plus up to maxRetries retries while no response has been received
		while (attemptsMade <= maxRetries && response == null) {
			try {
				// Any exception counts as a failed attempt and is retried. A non-2xx response ends
				// the loop because it is still a response, so error statuses are never retried.
				response = okClient.newCall(request).execute();
			} catch (Exception e) {
				response = null;
				Log.e(TAG, e.getMessage(), e);
			}

			attemptsMade++;
		}

		// A non-2xx response is logged but still returned; only getting no response at all throws
		// here. execute is the method that turns a bad status into an IOException.
		if (response == null || !response.isSuccessful()) {
			String logMsg = request.method() + " " + request.urlString();
			if (response != null) {
				logMsg += " failed with code: " + response.code() + ". Attempts: " + attemptsMade;
			} else {
				logMsg += " failed. Attempts: " + attemptsMade;
			}

			Log.e(TAG, logMsg);

			if (response == null) {
				throw new IOException(logMsg);
			}
		}

		return response;
	}

	public void setAuthToken(String authToken) {
		// Affects only builders created afterwards. A null or empty token leaves out the
		// Authorization header.
		this.authToken = authToken;
	}

	public void setLoginCookie(String loginCookie) {
		this.loginCookie = loginCookie;
	}

	/**
	 * Chosen from the host app's package name and partner. Unknown packages get the same value as
	 * com.jalrono without a partner.
	 */
	private String getIxiSrc(Context context, String partner) {
		// partner is compared by calling equals on the constants, so a null partner is allowed and
		// takes the non-partner value. Only the first three packages vary by partner; the last two
		// always get a fixed value.
		String packageName = context.getPackageName();
		if ("com.jalrono".equals(packageName)) {
			return "MICROMAX".equals(partner) ? "mmxmaad" : "iximaad";
		} else if ("com.jalrono.train.ixitrain".equals(packageName)) {
			return "MICROMAX".equals(partner) ? "mmxmatr" : "iximatr";
		} else if ("com.jalrono.cabs".equals(packageName)) {
			return "MICROMAX".equals(partner) ? "mmxmacb" : "iximacb";
		} else if ("com.jalrono.mypnr".equals(packageName)) {
			return "iximapr";
		} else if ("com.jalrono.bus".equals(packageName)) {
			return "iximabs";
		}

		return "iximaad";
	}
	public String getIxiSrc() {
		return ixiSrc;
	}

	public static class MediaTypes {
		/**
		 * Used as the mediaType argument of executePost. Both declare UTF-8, which is the charset
		 * RequestBody.create uses to encode the string body.
		 */
		public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
	}
}
