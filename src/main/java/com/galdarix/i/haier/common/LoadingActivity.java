/*
 * Runs an OAuth authorization-code exchange on start and hands the resulting user data to
 * WebActivity. onCreate takes the incoming bearer token. getCode, getToken and getUserInfo each
 * enqueue an OkHttp call whose callback starts the next step, so the chain runs on OkHttp's
 * background threads. The code is not read from a response body: LoggingInterceptor pulls it from
 * a Location header into the shared code field and cancels callCode. Failures along the chain show
 * a toast on the UI thread and finish the activity, and isOfficial picks the base URL and, in
 * getToken, the client secret.
 */
package com.galdarix.i.haier.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.galdarix.i.haier.R;
import com.galdarix.i.haier.utils.HMACSHA1;
import com.galdarix.i.haier.utils.L;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends AppCompatActivity {

	/**
	 * Used when isOfficial is true; baseUrl_t is used otherwise.
	 */
	String baseUrl = "http://account.example/";
	String baseUrl_t  = "http://taccount.example/";
	/**
	 * Replaced in onCreate by the access_token extra and sent as the Bearer credential in getCode;
	 * refreshToken overwrites it.
	 */
	String access_token = "YOUR_ACCESS_TOKEN";
	/**
	 * Stays empty until LoggingInterceptor finds a code in a Location header; getCode's callbacks
	 * test it to tell a captured redirect from a real failure.
	 */
	String code = "";
	String entryPoint = "";
	boolean isOfficial = false;

	private OkHttpClient okHttpClient;
	/**
	 * The call LoggingInterceptor cancels once it has a code; getCode assigns it before enqueue,
	 * so the interceptor sees it set, and getUserInfo later reuses the field.
	 */
	private Call callCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		entryPoint = getIntent().getStringExtra("entry_point");
		isOfficial = getIntent().getBooleanExtra("is_official",false);
		String token = getIntent().getStringExtra("access_token");
		// Without a token no step can authenticate, so the activity closes before any request is
		// made.
		if (TextUtils.isEmpty(token)) {
			Toast toast=Toast.makeText(this, "未取得传递token值", Toast.LENGTH_SHORT);
			if(!(toast instanceof Toast)) {
				toast.show();
			} else {
				VdsAgent.showToast(toast);
			}
			finish();
			return;
		}
		access_token = token;
		// Shared by getToken, getUserInfo and refreshToken; it has no interceptor, so only
		// getCode's own client captures the code.
		okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.build();
        getCode();
	}

	private void getCode(){
		String getCodeUrl = "";
		if (isOfficial){
			getCodeUrl = baseUrl + "oauth/authorize?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=http://203.0.113.64";
		}else {
			getCodeUrl = baseUrl_t + "oauth/authorize?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=http://203.0.113.64";
		}


		// A separate client so LoggingInterceptor runs only on the authorize request; as a network
		// interceptor it sees each redirect response, including its Location header.
		OkHttpClient client = new OkHttpClient.Builder()
				.addNetworkInterceptor(new LoggingInterceptor())
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.build();


		Request request = new Request.Builder()
				.addHeader("Authorization", "Bearer " + access_token)
				.url(getCodeUrl)
				.build();
		callCode = client.newCall(request);
		callCode.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {

				Log.e(">>>", "onFailure" + e.toString());
				// Cancelling the call after a code is captured arrives here as an IOException, so
				// a non-empty code means success and the exchange goes on.
				if(TextUtils.isEmpty(code)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast=Toast.makeText(LoadingActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
							if(!(toast instanceof Toast)) {
								toast.show();
							} else {
								VdsAgent.showToast(toast);
							}
							finish();
						}
					});
				}else {
					getToken(code);
				}

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.e(">>>", "onResponse" + response.toString());
				// Reached when the call ends without being cancelled; an empty code means no
				// redirect carried one.
				if (TextUtils.isEmpty(code)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast=Toast.makeText(LoadingActivity.this, "未拦截到code值", Toast.LENGTH_SHORT);
							if(!(toast instanceof Toast)) {
								toast.show();
							} else {
								VdsAgent.showToast(toast);
							}
							finish();
						}
					});
				}else {
					getToken(code);
				}

			}
		});

	}
	/**
	 * Trades the captured code for a token by POST, then passes that token to getUserInfo.
	 */
	private void getToken(String code){
		String url = "";
		String clientInfo = "";
		if (isOfficial){
			url = baseUrl + "oauth/token?grant_type=authorization_code&code="+code+"&redirect_uri=http://203.0.113.64";
			// Client id and secret are joined with a colon and Base64-encoded for HTTP Basic auth;
			// NO_WRAP keeps the header value on one line.
			clientInfo = Base64.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(), Base64.NO_WRAP);
		}else {
			url = baseUrl_t + "oauth/token?grant_type=authorization_code&code="+code+"&redirect_uri=http://203.0.113.64";
			clientInfo = Base64.encodeToString("YOUR_CLIENT_ID:YOUR_TEST_CLIENT_SECRET".getBytes(), Base64.NO_WRAP);
		}
		// An empty form body, because the grant type, code and redirect URI travel in the query
		// string of url.
		RequestBody body = new FormBody.Builder()
				.build();
		Request request = new Request.Builder()
				.addHeader("Authorization", "Basic " + clientInfo)
				.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
				.url(url)
				.post(body)
				.build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				L.e(e.toString());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast=Toast.makeText(LoadingActivity.this, "未能获取到token值", Toast.LENGTH_SHORT);
						if(!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
						finish();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String string = response.body().string();
					L.e(string);
					// A substring test picks the branch before parsing; a body without the key is
					// expected to carry a message field instead.
					if (string.contains("access_token")) {
						JSONObject json = new JSONObject(string);
						// This local shadows the field, so the field keeps the token taken from
						// the intent.
						String access_token = json.getString("access_token");
						getUserInfo(access_token);
					} else {
						JSONObject json = new JSONObject(string);
						final String message = json.getString("message");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast=Toast.makeText(LoadingActivity.this, "未取到token值--message:" + message, Toast.LENGTH_SHORT);
								if(!(toast instanceof Toast)) {
									toast.show();
								} else {
									VdsAgent.showToast(toast);
								}
								finish();
							}
						});
					}
				} catch (IOException e) {
					// Read and parse errors reuse onFailure, which toasts and finishes on the UI
					// thread.
					onFailure(call, e);
				} catch (JSONException e) {
					onFailure(call, new IOException(e));
				}

			}
		});

	}

	/**
	 * Fetches the user profile with the new token, signs the derived fields and starts WebActivity
	 * with them.
	 */
	private void getUserInfo(final String access_token){
		String userinfo = "";
		if (isOfficial){
			userinfo = baseUrl+"userinfo";
		}else {
			userinfo = baseUrl_t+"userinfo";
		}
		Request request = new Request.Builder()
				.addHeader("Authorization", "Bearer " + access_token)
				.url(userinfo)
				.build();
		callCode = okHttpClient.newCall(request);
		callCode.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast=Toast.makeText(LoadingActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT);
						if(!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
						finish();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string = response.body().string();
				L.e(string);
				String s = null;
				String phone_number = null,user_name = null;
				try {
					JSONObject json = new JSONObject(string);
					phone_number = json.getString("phone_number");
					user_name = json.getString("username");
					// The signed string, e.g.
					// sdToken=t1&coSessionId=&appName=p1&phoneNumber=p1&username=u1; appName and
					// phoneNumber both take phone_number, and the extras below carry the same
					// values.
					s = "sdToken="+access_token+"&coSessionId=&appName="+ json.getString("phone_number")
							+"&phoneNumber="+ json.getString("phone_number")+"&username="
							+json.getString("username");
				} catch (JSONException e) {
					// A missing phone_number or username throws JSONException above and ends the
					// flow through onFailure.
					onFailure(call, new IOException(e));
					return;
				}
				String MYSERECT = "YOUR_HMAC_KEY";
				String MAC = null;
				try {
					// HMAC-SHA1 of s under MYSERECT, Base64-encoded with DEFAULT flags, which
					// unlike NO_WRAP can add line breaks to the signature.
					MAC = Base64.encodeToString(HMACSHA1.HmacSHA1Encrypt(s, MYSERECT),Base64.DEFAULT);
				} catch (Exception e) {
					onFailure(call, new IOException(e));
					return;
				}
				Intent intent = new Intent(LoadingActivity.this,WebActivity.class);
				intent.putExtra("sdToken",access_token);
				intent.putExtra("coSessionId","");
				intent.putExtra("appName",phone_number);
				intent.putExtra("phoneNumber",phone_number);
				intent.putExtra("username",user_name);
				intent.putExtra("signature",MAC);
				intent.putExtra("entryPoint",entryPoint);
				intent.putExtra("isOfficial",isOfficial);
				startActivity(intent);
				// This activity finishes once WebActivity is started, so going back skips it.
				finish();
			}
		});
	}

	class LoggingInterceptor implements Interceptor {
		@Override public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();

			// The elapsed time in ms is (t2 - t1) / 1e6, e.g. 12,340,000 ns logs as 12.3ms.
			long t1 = System.nanoTime();
			Log.d(">>>", String.format("Sending request %s on %s%n%s",
					request.url(), chain.connection(), request.headers()));

			Response response = chain.proceed(request);

			long t2 = System.nanoTime();

			Log.d(">>>", String.format("Received response for %s in %.1fms%n%sconnection=%s",
					response.request().url(), (t2 - t1) / 1e6d, response.headers(),chain.connection()));

			Headers responseHeaders = response.headers();
			for (int i = 0, size = responseHeaders.size(); i < size; i++) {


				String name = responseHeaders.name(i);
				// get(name) returns the last value for that name, so a repeated header logs and
				// tests the same value each time.
				String value = responseHeaders.get(name);

				Log.e(">>>","TAG----------->"+"Name:"+name+"------------>"+"Value:"+value+"\n");
				// The authorization code arrives in the redirect's Location header
				if("Location".equals(name)){
					if (value.contains("code=")){
						// Takes everything after the first '=', e.g. a Location ending in
						// ?code=AbC yields AbC; cancelling callCode then stops further redirects
						// and sends control to getCode's onFailure.
						code = value.substring(value.indexOf("=")+1);
						Log.e(">>>",code);
						callCode.cancel();
					}else {
						// Only warns: this path does not finish the activity, and the response
						// still goes on to the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast=Toast.makeText(LoadingActivity.this, "传递token值已失效", Toast.LENGTH_SHORT);
								if(!(toast instanceof Toast)) {
									toast.show();
								} else {
									VdsAgent.showToast(toast);
								}
							}
						});
					}


				}
			}
			return response;
		}
	}


	/**
	 * Sends the current access_token as the refresh_token form field; on success it stores the
	 * returned access_token and restarts the chain through getCode, while a failure or a parse
	 * error is only logged.
	 */
	private void refreshToken(){
		String url = "http://account-api.example/oauth/token";
		RequestBody body = new FormBody.Builder()
				.add("client_id","YOUR_CLIENT_ID")
				.add("client_secret","YOUR_CLIENT_SECRET")
				.add("grant_type","refresh_token")
				.add("refresh_token",access_token)
				.build();
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		Call call = okHttpClient.newCall(request);

		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(">>>>","222222222");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string = response.body().string();
				Log.e(">>>>",string);
				try {
					JSONObject json = new JSONObject(string);
					access_token = json.getString("access_token");
					getCode();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
