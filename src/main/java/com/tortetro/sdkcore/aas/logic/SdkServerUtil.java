/*
 * Wraps the platform server calls an SDK session goes through: checking at start-up that the app
 * key is accepted, checking activation, verifying a login, loading role data, role identity,
 * logout, session revalidation, random account registration, feedback and code exchange. It also
 * works out the app channel from the installed APK or an asset file. The methods share state
 * through the SdkConfig singleton, the login preferences read by SharedReader and written by
 * LoginPrefsStore and SharedWriter, the ResultTable singleton and the static INIT_STATE flag.
 * verifyAppInfo may call verifyLogin, and login may call getRoleData. Every failure in the login
 * path is reported through loginCallBack, and a successful path ends in listener.forwardTo.
 */
package com.tortetro.sdkcore.aas.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tortetro.sdkcore.aas.model.ResultTable;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.manifest.ManifestReader;
import com.tortetro.sdkcore.localdata.sharedprefs.LoginPrefsStore;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedWriter;
import com.tortetro.sdkcore.login.account.AccountLoginRequest;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.open.LoginMode;
import com.tortetro.sdkcore.open.OnActiveResultListener;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.open.RoleIdentityListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.HttpUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdkcore.util.PlatformInfo;
import com.tortetro.sdkcore.util.SdkSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.snaillogin.SnailRegisterManager;
import com.snaillogin.SnailSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerUtil {
    public static final String TAG = "SdkServerUtil";
    /**
     * Start-up result: stays at the byte default 0 until a check finishes, becomes 1 once the app
     * is accepted and any stored session has been revalidated, and becomes -1 when the app key is
     * rejected or the check throws.
     */
    public static byte INIT_STATE ;
	
	/** 检测应用是否被允许接入sdk */
	public static void verifyAppInfo() {
		// The query is built by hand from the app id and app key held by SdkConfig. HttpUtil
		// returns the response body, so this method finishes only after the reply is handled.
		StringBuilder paramsBuilder = new StringBuilder();
		paramsBuilder.append("https://api.gameplatform.example/store/platform/sdk/appkey/exist?").append("nAppId=")
				.append(SdkConfig.getInstance().getAppId())
				.append("&cAppkey").append("=").append(SdkConfig.getInstance().getAppKey());
		String url = paramsBuilder.toString();
		try {
            LogUtil.d("TAG", "url is " + url);
			String response = HttpUtil.sendGetRequest(url);
            LogUtil.d("TAG","init result is" + response);
			JSONObject dataObj = new JSONObject(response);
			// Only val == 1 means the app may use the SDK. Any other value sets INIT_STATE to -1.
			// A reply without "val" throws and also ends at -1.
			int code = dataObj.getInt("val");
			if (code == 1) {
                LoginPrefsStore loginPrefsStore = new LoginPrefsStore();
                loginPrefsStore.setLoginSaved(true);
                SharedReader sharedreader = new SharedReader();
                // With a stored login, verifyLogin runs in this same call and always sets
                // INIT_STATE to 1 in its finally block. So the state becomes 1 only after that
                // revalidation ends, whether the session survives it or is cleared.
                if (sharedreader.isLoggedIn()) {
                    verifyLogin();
                } else {
                    INIT_STATE = 1;
                }
			} else {
				INIT_STATE = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			INIT_STATE = -1;
		}
	}

    /**
     * 激活接口
     */
    public static void getActiveState(final OnActiveResultListener listener) {
        // Asks the server whether the logged-in user still needs activating. Exactly one listener
        // method is called for each request: needActive only when the reply has code 0, val false
        // and a non-empty cActiveUrl. Error codes, parse errors and connection failures all report
        // unwantedActive.
        final AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        SharedReader sharedReader = new SharedReader();

        // The uid and session id come from the stored login, so this call is only meaningful after
        // a login has been saved.
        params.put("nAppId", String.valueOf(SdkConfig.getInstance().getAppId()));
        params.put("nUserId",sharedReader.getUid());
        params.put("cIdentity",sharedReader.getSessionId());
        params.put("cOs","1");

        LogUtil.d("TAG","getActiveState params is "+params.toString());

        client.get("https://api.gameplatform.example/store/platform/sdk/user/active", params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                super.onSuccess(statusCode, headers, responseBody);
                LogUtil.d("TAG","getActiveState result is "+new String(responseBody));
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // 是否错误码
                    if (code != 0) {
                        listener.unwantedActive();
                        return;
                    }
                    boolean val = jsonObject.getBoolean("val");
                    // 判断是否需要激活
                    if (!val) {
                        JSONObject jsonObjectItem = jsonObject.getJSONObject("item");
                        String activeUrl = jsonObjectItem.getString("cActiveUrl");
                        if (TextUtils.isEmpty(activeUrl)) {
                            listener.unwantedActive();
                            return;
                        }
                        // The activation URL is stored in SdkConfig before needActive fires, so
                        // the listener can read it from there.
                        SdkConfig.getInstance().setActiveUrl(activeUrl);
                        listener.needActive();
                    } else {
                        listener.unwantedActive();
                    }
                } catch (Exception e) {
                    LogUtil.e("TAG", e.getMessage(), e);
                    listener.unwantedActive();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil.e("TAG", error.getMessage(), error);
                listener.unwantedActive();
            }
        });
    }

    /**
     * Phone mode uses the platform channel and falls back to "630" when it is empty. Every other
     * mode sends the fast-login flag from preferences instead.
     */
    public static String getChannel() {
        String channel;
        if (SdkSettings.sdkMode == LoginMode.MODE_PHONE) {
            channel = PlatformInfo.getChannel();
            if (TextUtils.isEmpty(channel)) {
                channel = "630";
            }
        } else {
            channel = new SharedReader().getFastLoginFlag();
        }
        return channel;
    }

    public static String getPlatformId() {
        // Guest mode always reports "6". Other modes use the platform id, or "36" when none is
        // set.
        if (SdkSettings.sdkMode == LoginMode.MODE_GUEST) {
            return "6";
        }
        String platformId = PlatformInfo.getPlatformId();
        if (TextUtils.isEmpty(platformId)) {
            platformId = "36";
        }
        return platformId;
    }

    /** 验证用户是否合法 */
    public static void login(final String userId, final int appId,final String sessionId,final LoginCallbackListener listener) {
        // Posts the account's uid and session to the login endpoint, together with device details
        // and channel details. The outcome reaches the listener either through forwardTo (success)
        // or through loginCallBack (failure).
        final Context context = SdkConfig.getInstance().getContext();
        final AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("nUserId", userId);
        params.put("nAppId", appId + "");
        params.put("cSessionId", sessionId);

        params.put("cImei", AppUtil.getCIMEI(context));
        params.put("uuid", SnailSDK.getLoginUUID());
        params.put("cLoginType", "1");

        // sExtend is a JSON string nested inside the form parameters. If a put fails, the
        // JSONException is only printed, and whatever fields were added before it are still sent.
        JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("cMacAddr", AppUtil.getMacAddress(context));
			dataObj.put("cChannel", getChannel());
            String appchannel = getAppChannel(context);
            // cAppChannel is sent twice, inside sExtend and as a top-level parameter, and only
            // when a channel was found. An empty or null channel leaves both out.
            if (!TextUtils.isEmpty(appchannel)) {
                LogUtil.d("TAG", "login appchannel is " + appchannel);
                dataObj.put("cAppChannel", appchannel);
                params.put("cAppChannel", appchannel);
            }
			dataObj.put("cOs", "Android" + Build.VERSION.RELEASE);
			dataObj.put("cPhoneModel", Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("sExtend", dataObj.toString());
        params.put("cChannel", getChannel());
        params.put("iPlatformId", getPlatformId());
        params.put("cPlatformVersion", PlatformInfo.getPlatformVersion());
        params.put("cSdkVersion", "2.0.3");

        String url = "https://api.gameplatform.example/store/platform/sdk/login";
        LogUtil.d("TAG", "islogin url is ===== " + url);
        LogUtil.d("TAG", "islogin params is " + params.toString());

        client.post(url, params, new AsyncHttpResponseHandler() {
			/**
			 * 用户ID：nUserId <br/>
			 * 用户登录凭证:cIdentity
			 * 用户昵称:sNickName
			 */
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					LogUtil.d("TAG","islogin result is " + result);
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) { // 登录验证成功
						// The returned cIdentity is stored both as session info and as session id,
						// so later calls that read getSessionId use the server-issued identity.
						LoginPrefsStore loginPrefsStore = new LoginPrefsStore();
						JSONObject item = jsonObject.getJSONObject("item");
						String uin = item.getString("nUserId");
						String session_id = item.getString("cIdentity");
						loginPrefsStore.setUid(uin);
						loginPrefsStore.setSessionInfo(session_id);
						loginPrefsStore.setSessionId(session_id);

                        // getString throws if sNickName or cPhoto is missing. The catch then
                        // reports -17, even though the uid and session above are already saved.
                        String nick_name = item.getString("sNickName");
                        loginPrefsStore.setNickName(nick_name);
                        String headUrl = item.getString("cPhoto");
                        loginPrefsStore.setHeadIconUrl(headUrl);

						// The login time is reported only when a start time was recorded.
						// Resetting it to 0 means each login is measured once. For example, a
						// start at 10,000 ms and a reply at 12,500 ms report 2,500. The wall-clock
						// time of this login is also saved as login_time.
						if (SnailLog.loginStartTime != 0) {
							long loginTime = System.currentTimeMillis() - SnailLog.loginStartTime;
							SnailLog.collectLogin(context, loginTime, 1);
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
							editor.putLong("login_time", System.currentTimeMillis());
							editor.commit();
							SnailLog.loginStartTime = 0;
						}
                        // 判断登录类型
                        if (SdkSettings.sdkMode != LoginMode.MODE_PHONE) {
                            if (listener != null) {
                                listener.forwardTo();
                            }
                        } else {
                            // When val is true, forwardTo is left to getRoleData, which calls it
                            // after the role table is loaded.
                            boolean hasRole = jsonObject.getBoolean("val");
                            if (hasRole) {
                                getRoleData(context, listener);
                            } else {
                                // With no roles, the result table is emptied, and the account uid
                                // and session are copied into the real-auth and role-server fields
                                // before continuing.
                                ResultTable.getInstance().clear();
                                loginPrefsStore.setRealAuth(uin);
                                loginPrefsStore.setRoleServerId(session_id);
                                if (listener != null) {
                                    listener.forwardTo();
                                }
                            }
                        }
					} else {
						AppUtil.showToast("登录验证失败");
						// The server's code goes to loginCallBack unchanged. Local failures use
						// -17 (bad reply) and -16 (no connection).
						loginCallBack(listener, code);
					}
				} catch (Exception e) {
                    LogUtil.e("TAG","login error " + e.getMessage(),e);
					AppUtil.showToast("登录验证出现异常");
					loginCallBack(listener, -17);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtil.e("TAG","login error " + error.getMessage(),error);
				AppUtil.showToast("无法连接验证服务器");
				loginCallBack(listener, -16);
			}
		});
    }

    /**
     * Loads the role table for the stored user, tagged with the manifest media id, app version,
     * device id and network vendor. It either continues the login through forwardTo or ends it
     * through loginCallBack.
     */
    public static void getRoleData(final Context context, final LoginCallbackListener listener) {
        final AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        SharedReader sharedReader = new SharedReader();
        SdkConfig config = SdkConfig.getInstance();

        params.put("nAppId", config.getAppId()+"");
        params.put("cIdentity", sharedReader.getSessionId());
        params.put("nUserId", sharedReader.getUid());

        params.put("channelId", new ManifestReader().getMediaId());
        params.put("prodVersion", AppUtil.getAppVersion(context));
        params.put("deviceId", AppUtil.getDeviceUUID(context));
        params.put("vendor", getVendor(context));

        LogUtil.d("TAG","getRoleData params is " + params.toString());

        client.get("https://api.gameplatform.example/store/platform/sdk/user/role", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    String result = new String(responseBody, "UTF-8");
                    LogUtil.d("TAG","getRoleData result is " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    ResultTable table = ResultTable.getInstance();
                    // The table is cleared before the code is checked, so rows from an earlier
                    // login never survive a failed or empty reply.
                    table.clear();
                    if (code == 0) {
                        JSONObject item = jsonObject.getJSONObject("list");
                        if (item != null) {
                            JSONArray dataArray = item.getJSONArray("data");
                            JSONArray headerArray = item.getJSONArray("header");
                            // The rows in "data" are parsed against the column names in "header".
                            // Both arrays must be present, or the catch reports -17.
                            table.parseTable(dataArray, headerArray);
                            if (listener != null) {
                                listener.forwardTo();
                            }
                        } else {
                            if (listener == null) {
                                return;
                            }
                            listener.forwardTo();
                        }
                    } else if (code == 9007) {
                        if (listener == null) {
                            return;
                        }
                        listener.forwardTo();
                    } else {
                        loginCallBack(listener, code);
                    }
                } catch (Exception e) {
                    LogUtil.e("TAG", e.getMessage(), e);
                    AppUtil.showToast("角色验证出现异常");
                    loginCallBack(listener, -17);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtil.e("TAG", error.getMessage(), error);
                AppUtil.showToast("无法连接验证角色服务器");
                loginCallBack(listener, -16);
            }
        });
    }

    /**
     * 获取角色身份信息
     */
    public static void getRoleIdentity(String nRoleUserId, final RoleIdentityListener listener) {
        // Looks up the account behind one role and reports the result through listener.result. The
        // codes are: 0 with a four-element array, the server code with null, -7 for an unreadable
        // reply, and -16 for no connection.
        final AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        SharedReader sharedReader = new SharedReader();

        params.put("nAppId",SdkConfig.getInstance().getAppId()+"");
        params.put("cIdentity", sharedReader.getSessionId());
        params.put("nUserId", sharedReader.getUid());
        params.put("nRoleUserId", nRoleUserId);

        LogUtil.d("SdkServerUtil","getRoleIdentity data is " + params.toString());

        client.post("https://api.gameplatform.example/store/platform/sdk/user/role/identity", params, new AsyncHttpResponseHandler() {
            /**
             * 用户ID：nUserId <br/>
             * 用户昵称(游戏内)：sNickname <br/>
             * 用户登录凭证:cSessionId <br/>
             * 用户头像：cPhoto
             */
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    LogUtil.d("TAG", "getRoleIdentity result is " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject item = jsonObject.getJSONObject("item");
                        // The order is fixed as user id, session id, nickname and photo URL.
                        // gameLoginByTeam reads the entries by these same indexes.
                        String data[] = new String[4];
                        data[0] = item.getString("nUserId");//用户ID
                        data[1] = item.getString("cSessionId");//session_id
                        data[2] = item.getString("sNickname");//NICK_NAME
                        data[3] = item.getString("cPhoto");//headUrl
                        listener.result(0, data);
                    } else {
                        listener.result(code, null);
                    }
                } catch (Exception e) {
                    LogUtil.e("TAG", "login error " + e.getMessage(), e);
                    listener.result(-7, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                LogUtil.e("TAG", "login error " + error.getMessage(), error);
                listener.result(-16, null);
            }
        });
    }

    /**
     * Finishes the login for the account itself rather than a chosen role. The stored uid and
     * session are copied into the real-auth and role-server fields, and then the four required
     * values are checked.
     */
    public static void gameLoginDefault(Context context) {
        SharedReader sharedreader = new SharedReader();
        LoginPrefsStore loginPrefsStore = new LoginPrefsStore();
        loginPrefsStore.setRealAuth(sharedreader.getUid());
        loginPrefsStore.setRoleServerId(sharedreader.getSessionId());
        // If any of the four stored values is empty, the login process ends with -3. Otherwise it
        // ends with 0, followed by a login event with time 0 and an enter event.
        if (TextUtils.isEmpty(sharedreader.getUid())
                || TextUtils.isEmpty(sharedreader.getSessionId())
                || TextUtils.isEmpty(sharedreader.getRealAuthUser())
                || TextUtils.isEmpty(sharedreader.getRegionServer())) {
            // 登录失败
            ProcessListenerHolder.finishLoginProcess(-3);
        } else {
            // 登录成功
            ProcessListenerHolder.finishLoginProcess(0);
            long loginTime = 0;// 登錄耗時
            SnailLog.collectLogin(context, loginTime, 1);
            SnailLog.collectEnter(context, SdkConfig.getInstance().getAppId(),
                    sharedreader.getSessionId(), sharedreader.getUid());
        }
    }

    /**
     * Takes the result of getRoleIdentity. A non-zero code is passed to finishLoginProcess
     * unchanged, and the preferences are left alone.
     */
    public static void gameLoginByTeam(int code,String[] data, Context context) {
        if (code != 0) {
            ProcessListenerHolder.finishLoginProcess(code);
            return;
        }
        LoginPrefsStore loginPrefsStore = new LoginPrefsStore();
        SharedReader sharedreader = new SharedReader();
        // data must hold at least four entries in getRoleIdentity's order. These overwrite the
        // real-auth user, role server, nickname and head icon before the same four-field check as
        // gameLoginDefault.
        loginPrefsStore.setRealAuth(data[0]);
        loginPrefsStore.setRoleServerId(data[1]);
        loginPrefsStore.setNickName(data[2]);
        loginPrefsStore.setHeadIconUrl(data[3]);
        if (TextUtils.isEmpty(sharedreader.getUid())
                || TextUtils.isEmpty(sharedreader.getSessionId())
                || TextUtils.isEmpty(sharedreader.getRealAuthUser())
                || TextUtils.isEmpty(sharedreader.getRegionServer())) {
            // 登录失败
            ProcessListenerHolder.finishLoginProcess(-3);
        } else {
            // 登录成功
            ProcessListenerHolder.finishLoginProcess(0);
            long loginTime = 0;// 登錄耗時
            SnailLog.collectLogin(context, loginTime, 1);
            SnailLog.collectEnter(context, SdkConfig.getInstance().getAppId(),
                    sharedreader.getSessionId(), sharedreader.getUid());
        }
    }

    /**
     * Central failure path for login and role loading. Code 1008 first logs the session out on the
     * server and clears it locally.
     */
    private static void loginCallBack(LoginCallbackListener listener, int code){
        if (code == 1008) {
            logout();
        }

		if (listener != null) {
            SharedReader sharedReader = new SharedReader();
            // The first argument of end is 0 when the stored ok flag is true, and 1 otherwise. The
            // flag defaults to false when it is not stored.
            boolean flag = sharedReader.getOkFlag(false);
			if (flag) {
				listener.end(0, code);
			} else {
				listener.end(1, code);
			}
		}
	}

    /** 注销 */
    public static void logout() {
        // The uid and session come from SdkConfig's static getters, and the uuid comes from
        // preferences.
        AsyncHttpClient client = new AsyncHttpClient();

        SdkConfig config = SdkConfig.getInstance();
        RequestParams params = new RequestParams();
        params.put("nUserId", SdkConfig.getLoginUin());
        params.put("nAppId", config.getAppId() + "");
        params.put("cIdentity", SdkConfig.getSessionId());

        SharedReader reader = new SharedReader();
        String uuid = reader.getUuid();
        params.put("uuid", uuid);

        LogUtil.d("TAG", "logout params is " + params.toString());

        // The request is asynchronous and its reply is only logged. Nothing waits for it before
        // the local session is cleared.
        client.post("https://api.gameplatform.example/store/platform/sdk/user/logout", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        LogUtil.d("TAG", "logout result is " + new String(responseBody));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        LogUtil.e("TAG", "logout error is " + error.getMessage(), error);
                    }
                });
        // The parameters were copied above, so clearing the stored session here does not change
        // the request already sent.
        SharedWriter sharedWriter = new SharedWriter();
        sharedWriter.clearSession();
    }

    public static void verifyLogin(){
        SdkConfig config = SdkConfig.getInstance();
        // The form body is built by hand from SdkConfig's uid, app id and session id, and posted
        // synchronously with the timing values 5000 and 10000.
        StringBuilder data = new StringBuilder();
        data.append("nUserId=").append(SdkConfig.getLoginUin()).append("&");
        data.append("nAppId=").append(config.getAppId()).append("&");
        data.append("cSessionId=").append(SdkConfig.getSessionId());

        LogUtil.d("TAG", "verify login params is " + data.toString());

        try {
            String response = HttpUtil.sendPostRequestTime(
                    "https://api.gameplatform.example/store/platform/sdk/online", data.toString(), 5000, 10000);
            JSONObject dataObj = new JSONObject(response);
            int state = dataObj.getInt("code");
            // Code 0 keeps the login, storing "val" as the new session info. Any other code, or
            // any exception, clears the stored session so the app starts logged out.
            if (state == 0){
                String sessionInfo = dataObj.getString("val");
                LoginPrefsStore loginPrefsStore = new LoginPrefsStore();
                loginPrefsStore.setSessionInfo(sessionInfo);
                LogUtil.d("TAG", "app is already logined. go ahead.");
            } else {
                SharedWriter sharedWriter = new SharedWriter();
                sharedWriter.clearSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SharedWriter sharedWriter = new SharedWriter();
            sharedWriter.clearSession();
        } finally {
            // Runs on every path, so start-up always reaches state 1 after this check, even when
            // the session was dropped.
            INIT_STATE = 1;
        }
    }

    public static String getVendor(Context context) {
        // "N/A" replaces an empty or null provider name, so the vendor parameter always has a
        // value.
        String vendor = AppUtil.getProviderName(context);
        if (TextUtils.isEmpty(vendor)) {
            vendor = "N/A";
        }
        return vendor;
    }

    public static void randomRegister(final Activity context, final LoginCallbackListener listener) {
        // A game id of 0 means none is configured, and the fallback "36" is used.
        String gameId = null;
        int appId = SdkConfig.getInstance().getGameId();
        if (appId != 0) {
            gameId = String.valueOf(appId);
        }
        if(gameId==null){
            gameId="36";
        }
        LogUtil.d("TAG","general register gameid is " + gameId);
        SnailRegisterManager.registerByRandom(context, gameId, new SnailSDK.Callback() {
            @Override
            public void onCallback(boolean isSuccess, String response, String[] strings, String errMsg) {
                if (isSuccess) {
                    try{
                        // the response carries the generated password, so its body is not logged
                        LogUtil.d("RandomRegister", "RandomRegister data received");
                        JSONObject jo = new JSONObject(response);
                        String result = jo.getString("msgcode");
                        // Only msgcode "1" counts as success. The new account is then logged in
                        // straight away, so it needs both a passport and a password.
                        if("1".equals(result)){
                            String passport = jo.getString("passport");
                            String passwd = jo.getString("passwd");
                            if(!TextUtils.isEmpty(passport) && !TextUtils.isEmpty(passwd)){
                                String toastMsg = null;
                                if (SdkSettings.sdkMode == LoginMode.MODE_EMAIL) {
                                    toastMsg = "您已成功注册，请尽快去个人中心修改密码！";
                                } else {
                                    toastMsg = "您已成功注册，请尽快去用户中心修改密码！";
                                }
                                AppUtil.showToast(toastMsg);
                                AccountLoginRequest request = new AccountLoginRequest();
                                // The password is sent as the upper-case MD5 digest produced by
                                // Md5Utils. The boolean argument is true, and the login result
                                // reaches the same listener.
                                request.loginWithAccount(context,passport, Md5Utils.encrypt(passwd).toUpperCase(),true,listener);
                            } else {
                                AppUtil.showToast("获取账密失败");
                                // Every failing path ends with end(0, -18): missing credentials, a
                                // refused registration, a bad reply or no connection. Only the
                                // exception path also clears the stored session.
                                listener.end(0, -18);
                            }
                        } else {
                            String errorMsg = "无法生成随机账号，请手动注册！";
                            AppUtil.showToast(errorMsg);
                            LogUtil.d("SdkServerUtil:randomRegister",jo.getString("message"));
                            listener.end(0, -18);
                        }
                    } catch (Exception e) {
                        LogUtil.e("TAG", e.getMessage(), e);
                        SharedWriter sharedWriter = new SharedWriter();
                        sharedWriter.clearSession();
                        String errorMsg = "服务器返回数据异常" + AppUtil.formatBracketed(101);
                        AppUtil.showToast(errorMsg);
                        listener.end(0, -18);
                    }
                } else {
                    LogUtil.e("RandomRegister", errMsg);
                    String errorMsg = "无法连接服务器";
                    AppUtil.showToast(errorMsg);
                    listener.end(0, -18);
                }
            }
        });
    }

    /**
     * Sends feedback text and contact details for the logged-in user. The same app id goes in both
     * nAppId and nFeedbackAppId, and cExtend is sent empty.
     */
    public static void feedBack(String sContext,String sContact,final SnailOrdinaryListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        SharedReader sharedReader = new SharedReader();

        params.put("nAppId",SdkConfig.getInstance().getAppId()+"");
        params.put("nUserId", sharedReader.getUid());
        params.put("cIdentity", sharedReader.getSessionId());
        params.put("sContext", sContext);
        params.put("sContact", sContact);
        params.put("cExtend", "");
        params.put("nFeedbackAppId",SdkConfig.getInstance().getAppId()+"");

        LogUtil.d("TAG","feedBack data is " + params.toString());

        client.post("https://api.gameplatform.example/store/platform/center/user/feedback", params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    LogUtil.d("TAG","feedBack result is " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Reports 0 on success and the server code otherwise. -7 means the reply could
                    // not be read, and -16 means the connection failed.
                    if (code == 0) {
                        listener.result(0);
                    } else {
                        listener.result(code);
                    }
                } catch (Exception e) {
                    LogUtil.w("TAG", e);
                    listener.result(-7);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                LogUtil.w("TAG", error);
                listener.result(-16);
            }
        });
    }

    /**
     * 兑换码兑换。The listener gets 0 on success, the server code on a server error, -7 when the
     * reply cannot be parsed, and -16 on a connection failure.
     */
    public static void exchange(String cCode, String cPassword, String sParam, final SnailOrdinaryListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        SharedReader sharedReader = new SharedReader();

        params.put("nAppId", SdkConfig.getInstance().getAppId() + "");
        params.put("nUserId", sharedReader.getUid());
        params.put("cIdentity", sharedReader.getSessionId());
        params.put("cCode", cCode);
        params.put("cPassword", cPassword);
        params.put("sParam", sParam);

        LogUtil.d("TAG", "exchange data is " + params.toString());

        client.post("https://api.gameplatform.example/store/platform/center/user/exchange", params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    LogUtil.d("TAG", "exchange result is " + result);
                    // The server code is passed through as-is. A reply without "code" throws and
                    // is reported as -7.
                    listener.result(new JSONObject(result).getInt("code"));
                } catch (Exception e) {
                    LogUtil.w("TAG", e);
                    listener.result(-7);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                LogUtil.w("TAG", error);
                listener.result(-16);
            }
        });
    }

    /**
     * Outside new-channel mode, this only returns the value cached in SdkConfig. In new-channel
     * mode, the APK's META-INF marker is tried first, then the asset file, and the result is
     * cached.
     */
    public static String getAppChannel(Context context) {
        LogUtil.d("SdkServerUtil","start get AppChannel");
        if (SdkConfig.getInstance().isNewChannelMode()) {
            String appchannel = getAppChannelFromMETA(context);
            if (!TextUtils.isEmpty(appchannel)) {
                LogUtil.d("SdkServerUtil","get New AppC:"+appchannel);
                return appchannel;
            } else {
                LogUtil.d("SdkServerUtil","start get old AppChannel");
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(
                            context.getAssets().open("snailchannel.snail")));
                    // Only the first line of the asset is used. An empty file gives null. A
                    // missing or unreadable asset leaves the empty string returned by the META-INF
                    // lookup.
                    String line = in.readLine();
                    appchannel = line;
                } catch (Exception e) {
                    LogUtil.w("SdkServerUtil","getAppChannel "+e.getMessage());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            LogUtil.e("SdkServerUtil","getAppChanne colse error "+ e.getMessage());
                        }
                    }
                }
                // This overwrites the empty value that getAppChannelFromMETA has just cached, so
                // the cache holds whatever the asset fallback produced.
                SdkConfig.getInstance().setAppChannel(appchannel);
                return appchannel;
            }
        } else {
            LogUtil.d("SdkServerUtil","get cache AppChannel");
            return SdkConfig.getInstance().getCachedAppChannel();
        }
    }

    /** 获取META-INF下snailchannel_文件名中的渠道值 */
    private static String getAppChannelFromMETA(Context context) {
        // Stays empty unless a matching entry is found, so the method returns "" rather than null
        // when there is no marker.
        String internalId = "";
        ApplicationInfo appInfo = context.getApplicationInfo();

        String sourceDir = appInfo.sourceDir;
        LogUtil.d("SdkServerUtil", "appInfo.sourceDir : " + sourceDir);
        String META_INF = "META-INF/snailchannel_";
        ZipFile zipFile = null;

        try {
            // The installed APK is opened as a zip archive. The channel is read from the name of
            // an entry, not from its contents.
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();

                // The first entry whose name starts with the prefix wins, and the channel is the
                // rest of the name. For example, "META-INF/snailchannel_abc" gives "abc".
                if (entryName.startsWith(META_INF)) {
                    LogUtil.d("SdkServerUtil","find same snailchannel :" + entryName);
                    internalId = entryName.replace(META_INF, "");
                    break;
                }
            }

        } catch (IOException e) {
            LogUtil.w("SdkServerUtil","getAppChannelFromMETA " + e.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    LogUtil.e("SdkServerUtil","getAppChannelFromMETA close " + e.getMessage());
                }
            }
        }
        // The result is cached even when it is empty, so SdkConfig always reflects this lookup.
        SdkConfig.getInstance().setAppChannel(internalId);
        if (TextUtils.isEmpty(internalId)) {
            LogUtil.d("SdkServerUtil","failed to get new AppC");
            return "";
        }
        return internalId;
    }
}
