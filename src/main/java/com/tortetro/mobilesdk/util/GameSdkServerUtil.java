/*
 * Sends the SDK's server requests with AsyncHttpClient and turns each JSON reply into dialogs,
 * payment pages or result codes. Pay-related calls (the voucher list, the deduction and the
 * payment page launchers) end by passing a code to ProcessListenerHolder.finishPayProcess. The
 * SMS, notice and count requests report to a SnailOrdinaryListener instead. Most requests carry
 * the stored user id, session and app id through CommonParams. One static progress dialog is
 * shared by the pay calls, and queryConfig fills the SdkConfig item map that initLogConfig and
 * other code read later.
 */
package com.tortetro.mobilesdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.snail.share.ShareInfo;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.charge.SnailFragmentChoosePayment;
import com.tortetro.mobilesdk.logout.LogoutDataManager;
import com.tortetro.mobilesdk.notice.NoticeManager;
import com.tortetro.mobilesdk.purchase.PurchaseDialog;
import com.tortetro.mobilesdk.purchase.SmsCodeDialog;
import com.tortetro.mobilesdk.purchase.VoucherManager;
import com.tortetro.mobilesdk.share.ShareRedDialog;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.entry.OrderInfo;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedWriter;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.NetworkUtil;
import com.tortetro.sdkcore.util.EmailValidator;
import com.tortetro.sdkcore.util.ImageUtils;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.DebugLog;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; every request builds its own AsyncHttpClient, so calls don't share
 * connection state, only the progress dialog and the singletons they write to.
 */
public final class GameSdkServerUtil {
    private static final String TAG = "GameSDKServerUtil";
    /**
     * The single progress dialog shown by every caller of showProgress; null whenever nothing is
     * showing, which lets dismissProgress be called more than once.
     */
    private static ProgressDialog progressDialog;

    public static void showProgress(final Activity activity) {
        showProgress(activity, true);
    }

    /**
     * @param isPay 取消时是否报告支付取消(-2002)；实名认证、防沉迷也用此进度框，传 false
     */
    public static void showProgress(final Activity activity, final boolean isPay) {
        LogUtil.d(TAG, "begin showPro");

        // Closes any dialog left from an earlier call first, so the static field never loses track
        // of a dialog that is still on screen.
        dismissProgress();

        LogUtil.d(TAG, "new pro");
        // Created through ProgressDialog.show as indeterminate and not cancelable, then made
        // cancelable on the next line so the user can back out of it.
        progressDialog = ProgressDialog.show(activity, "", "正在通信...", true, false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Only pay flows turn a cancel into the -2002 pay result; callers passing false
                // just see the dialog close with no result sent.
                if (isPay) {
                    // The request itself keeps running after a cancel, and its callback still
                    // calls dismissProgress, which is then a no-op because the field is already
                    // cleared or replaced.
                    ProcessListenerHolder.finishPayProcess(-2002);
                }
            }
        });
    }

    public static void dismissProgress() {
        LogUtil.d(TAG, "cancelPro");
        // Guards against a second dismiss, because both the success and failure callbacks call
        // this after the dialog may already have been cancelled.
        if (progressDialog != null) {
            LogUtil.d(TAG, "pro dismiss");
            progressDialog.dismiss();
            // Cleared so the next showProgress or dismissProgress does not touch a dialog that is
            // already gone.
            progressDialog = null;
        }

    }


    /**
     * Fetches the vouchers usable for an order and either opens PurchaseDialog or ends the pay
     * process with a code; needSms is only passed on to the dialog.
     */
    public static void getTicketList(final Activity activity, final OrderInfo orderInfo, final boolean needSms) {
        showProgress(activity);
        // Empties the shared voucher singleton before the request, so a failed or non-zero reply
        // never leaves the vouchers of an earlier order behind.
        VoucherManager.getInstance().clear();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new CommonParams();
        // The price is cast to int, which truncates, so a product price of 9.99 is sent as "9";
        // the same truncated value goes to parseVouchers below.
        params.put("iOrderMoney", String.valueOf((int)orderInfo.getProductPrice()));
        LogUtil.d("TAG", "getTicketList data is " + params.toString());
        client.get("http://api.app1.example/store/platform/sdk/user/voucher/list/v3", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                LogUtil.d("TAG", "getTicketList result is " + new String(responseBody));
                try {
                    String httpText = new String(responseBody, "UTF-8");
                    JSONObject jb = new JSONObject(httpText);
                    int code = jb.getInt("code");
                    if (code == 0) {
                        JSONObject data = jb.getJSONObject("list");
                        String score = jb.getString("val");
                        VoucherManager vm = VoucherManager.getInstance();
                        // The "val" field is read as a string and handed to the voucher manager
                        // together with the truncated price and the "list" object.
                        vm.parseVouchers((int)orderInfo.getProductPrice(), data, score);
                        if (vm.hasData()) {
                            PurchaseDialog pd = new PurchaseDialog(activity, orderInfo, needSms);
                            pd.show();
                        } else {
                            // A successful reply that yields no vouchers ends the pay flow with
                            // -1000 rather than opening an empty purchase dialog.
                            ProcessListenerHolder.finishPayProcess(-1000);
                        }
                    } else if (code == 1008) {
                        // Code 1008 also wipes the stored session before it is reported, so later
                        // CommonParams are built from whatever SharedReader holds after the clear.
                        new SharedWriter().clearSession();
                        ProcessListenerHolder.finishPayProcess(code);
                    } else {
                        ProcessListenerHolder.finishPayProcess(code);
                    }

                } catch (Exception e) {
                    LogUtil.d(TAG, "getTicketList:" + e.getMessage(), e);
                    // Any decoding, parsing or missing-field error, including a missing "list" or
                    // "val", is reported as -7.
                    ProcessListenerHolder.finishPayProcess(-7);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dismissProgress();
                LogUtil.e("TAG", error.getMessage(), error);
                // Transport failures are reported as -16, separate from the server's own error
                // codes.
                ProcessListenerHolder.finishPayProcess(-16);
            }

        });
    }


    /**
     * Sends the deduction request for an order, passing the chosen voucher names, voucher id and
     * SMS code, and routes the server code to success, a payment page, a new SMS prompt or a plain
     * error.
     */
    public static void buyProduct(final Activity activity, final boolean needSms, final OrderInfo orderInfo, String ticketNames, String smsCode, String voucherId) {
        DebugLog.d(TAG, "buy====enter");
        showProgress(activity);
        DebugLog.d(TAG, "buy====after showDialog");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new CommonParams();
        params.put("cOrderNum", orderInfo.getSerial());
        params.put("cImei", AppUtil.getCIMEI(activity));
        params.put("iMerchantId", "1");
        params.put("sAppName", "2");
        params.put("iGoodId", orderInfo.getProductId());
        params.put("sGoodName", orderInfo.getProductName());
        params.put("iGoodNum", orderInfo.getCount() + "");
        params.put("iOriginalMoney", "0");
        // Same int truncation as in getTicketList, so both requests send the same amount for one
        // order.
        params.put("iOrderMoney", (int) orderInfo.getProductPrice() + "");
        params.put("sOrderDesc", orderInfo.getPayDescription());
        params.put("cTest", "0");
        params.put("cClientVersion", AppUtil.getAppVersion(activity));
        params.put("cOs", "0");
        params.put("cDevice", PhoneUtilities.getDeviceInfo(activity));
        params.put("cVoucherNames", ticketNames);
        params.put("cSmsCode", smsCode);
        params.put("cIp", NetworkUtil.getLocalIpAddress());
        params.put("iVoucherId", voucherId);
        params.put("cMac", AppUtil.getMacAddress(activity));
        String appChannel = SdkServerUtil.getAppChannel(activity);
        // The app channel is sent only when non-empty, while cChannel below is always sent.
        if (!TextUtils.isEmpty(appChannel)) {
        	LogUtil.d("TAG", "GameBuy appchannel is "+appChannel);
        	params.put("cAppChannel", appChannel);
        }
        params.put("cChannel", SdkServerUtil.getChannel());
        LogUtil.d("TAG", "GameBuy params is " + params.toString());
        client.post("http://api.app1.example/store/platform/sdk/user/deduct/v3", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                try {
                    String httpText = new String(responseBody, "UTF-8");
                    LogUtil.d(TAG, "GameBuy result is " + httpText);
                    JSONObject jb = new JSONObject(httpText);
                    int code = jb.getInt("code");
                    if (code == 0) {
                    	// A success triggers the red packet step only when a share activity id is
                    	// configured.
                    	String shareId = SdkConfig.getInstance().getShareActivityId();
                        if (!TextUtils.isEmpty(shareId)) {
                        	try {
                        		// the red packet is only created when the share library is bundled
                        		Class.forName("com.snail.share.SnailShare");
                                // createRedPacket is asynchronous, so finishPayProcess(0) below is
                                // reported before the red packet reply arrives.
                                createRedPacket(activity, shareId, orderInfo.getSerial());
                        	} catch (Exception shareRedPacketEx) {
                        		LogUtil.w(TAG, "reapacket has config, but no jar");
                        		LogUtil.w(TAG, shareRedPacketEx);
                        	}
                        }
                        ProcessListenerHolder.finishPayProcess(0);
                    } else if (code == 5112) {
                        // With needSms the payment page is opened with an empty order id and a
                        // currency of 0 instead of reading "item" from the reply.
                        if (needSms) {
                            GameSdkServerUtil.openPaymentWithOrder(activity, "", 0);
                            return;
                        }
                        JSONObject item = jb.getJSONObject("item");
                        // Otherwise the reply's item supplies the order id and iDiffCurrency, and
                        // a missing field ends in the -7 catch.
                        GameSdkServerUtil.openPaymentWithOrder(activity, item.getString("cOrderId"), item.getInt("iDiffCurrency"));
                    } else if (code == 21) {
                        // Code 21 shows a toast about a wrong SMS code and opens a fresh
                        // SmsCodeDialog for the same order instead of ending the pay process.
                        AppUtil.showToast("短信验证码填写错误！");
                        SmsCodeDialog smsCodeDialog = new SmsCodeDialog(activity, needSms, orderInfo);
                        smsCodeDialog.show();
                    } else {
                        ProcessListenerHolder.finishPayProcess(code);
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "buy:" + e.getMessage(), e);
                    ProcessListenerHolder.finishPayProcess(-7);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dismissProgress();
                LogUtil.e(TAG, error.getMessage(), error);
                ProcessListenerHolder.finishPayProcess(-16);
            }

        });
    }


    /**
     * Asks the server to send an SMS code to the given phone number; no progress dialog is shown.
     */
    public static void requestSmsCode(String phoneNum, final SnailOrdinaryListener l) {
        AsyncHttpClient client = new AsyncHttpClient();
        CommonParams params = new CommonParams();
        params.put("nPhoneNum", phoneNum);
        LogUtil.d(TAG, "getSmsCode data is " + params.toString());
        client.get("http://api.app1.example/store/platform/center/phone/sms", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result;
                try {

                    result = new String(responseBody, "UTF-8");
                    LogUtil.d(TAG, "getSmsCode result is " + result);
                    JSONObject jb = new JSONObject(result);
                    int code = jb.getInt("code");
                    if (code == 0) {
                        // The listener gets 0 on success and the server's code otherwise, -7 for
                        // an unreadable reply and -16 for a transport failure.
                        l.result(0);
                    } else {
                        l.result(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "getSmsCode:" + e.getMessage(), e);
                    l.result(-7);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtil.d("TAG", "onFailure is " + statusCode);
                l.result(-16);
            }

        });
    }

    /**
     * Opens the payment chooser through SnailMainActivity.startChoosePayment with the given order
     * id and currency.
     */
    public static void openPaymentWithOrder(final Activity activity, final String data, final int currency) {
        startPayPage(activity, data, currency, true);
    }

    public static void openMainPayment(final Activity activity) {
        // -1 as the currency and an empty order id mark a page opened without a pending order.
        startPayPage(activity, "", -1, true);
    }

    public static void openPaymentChooser(final Activity activity) {
        // Unlike the two calls above, this shows the fragment inside the current activity, so the
        // activity must be a SnailMainActivity.
        startPayPage(activity, "", -1, false);
    }

    /**
     * Packs the order id and app id into an "extend" JSON string and hands it to the payment page
     * in a Bundle together with the order id and iDiffCurrency; for example, openMainPayment with
     * app id 5 gives extend {"nAppId":"5","cOrderId":""} and iDiffCurrency -1.
     */
    private static void startPayPage(final Activity activity, final String data, final int currency, final boolean xyMainFrom) {
        JSONObject objectExtend = new JSONObject();
        try {
            objectExtend.put("nAppId", SdkConfig.getInstance().getAppId() + "");
            objectExtend.put("cOrderId", data);
            String extend = objectExtend.toString();
            Bundle args = new Bundle();
            args.putString("orderId", data);
            args.putString("extend", extend);
            args.putInt("iDiffCurrency", currency);
            if (xyMainFrom) {
                SnailMainActivity.startChoosePayment(activity, args);
            } else {
                ((SnailMainActivity) activity).showFragmentWithArgs(SnailFragmentChoosePayment.class, args);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A JSON failure while building the extend string ends the pay process with -7.
            ProcessListenerHolder.finishPayProcess(-7);
        }
    }

    /**
     * Loads the app's notice list into NoticeManager and passes the server code to the listener.
     */
    public static void getNoticeList(final SnailOrdinaryListener l) {
        AsyncHttpClient client = new AsyncHttpClient();
        CommonParams params = new CommonParams();
        params.put("iAppId", SdkConfig.getInstance().getAppId() + "");
        LogUtil.d(TAG, "getNoticeList data is " + params.toString());
        client.get("http://api.app1.example/store/platform/announcement/user/list/v1", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                LogUtil.d(TAG, "getNoticeList result is " + new String(responseBody));
                try {
                    String httpText = new String(responseBody, "UTF-8");
                    JSONObject jb = new JSONObject(httpText);
                    int code = jb.getInt("code");
                    NoticeManager nm = NoticeManager.getInstance();
                    if (code == 0) {
                        JSONObject data = jb.getJSONObject("list");
                        nm.parseNotices(data);
                    } else {
                        // Non-zero codes clear the stored notices, so the manager never shows
                        // notices from an earlier successful load.
                        nm.clearData();
                    }
                    // The raw server code is passed on, so 0 tells the caller that NoticeManager
                    // now holds the fresh list.
                    l.result(code);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    l.result(-7);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtil.e(TAG, error.getMessage(), error);
                l.result(-16);
            }

        });
    }

    /**
     * Reports the number of notices through the listener, or 0 for any failure.
     */
    public static void getAnnouncementNum(final SnailOrdinaryListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        CommonParams params = new CommonParams();
        params.put("iAppId", SdkConfig.getInstance().getAppId() + "");
        LogUtil.d(TAG, "getAnnouncementNum data is " + params.toString());
        client.get("http://api.app1.example/store/platform/announcement/user/num/v1", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                LogUtil.d(TAG, "getAnnouncementNum result is " + new String(responseBody));
                try {
                    String httpText = new String(responseBody, "UTF-8");
                    JSONObject jb = new JSONObject(httpText);
                    int code = jb.getInt("code");
                    if (code == 0) {
                        int num = jb.getInt("val");
                        listener.result(num);
                    } else {
                        // Every error path, whether a server code, a parse error or a network
                        // failure, reports 0, so callers cannot tell a failure from an empty
                        // count.
                        listener.result(0);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    listener.result(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtil.e(TAG, error.getMessage(), error);
                listener.result(0);
            }
        });
    }

    /**
     * Requests one announcement's detail; the reply is only logged and nothing is stored or
     * returned.
     */
    public static void getAnnouncementDetail(String announcementId) {
        AsyncHttpClient client = new AsyncHttpClient();
        CommonParams params = new CommonParams();
        params.put("nAnnouncementId", announcementId);
        LogUtil.d(TAG, "getAnnouncementDetail data is " + params.toString());
        client.get("http://api.app1.example/store/platform/announcement/user/detail", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                LogUtil.d(TAG, "getAnnouncementDetail result is " + new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtil.e(TAG, error.getMessage(), error);
            }

        });
    }

    /**
     * Adds the current user id, session id and app id to every request built from it; they are
     * read when the object is constructed, so a params object made before a login or session clear
     * keeps the old values.
     */
    public static final class CommonParams extends RequestParams {
        public CommonParams() {
            super();
            SharedReader sr = new SharedReader();
            put("nUserId", sr.getUid());
            put("cIdentity", sr.getSessionId());
            put("nAppId", SdkConfig.getInstance().getAppId() + "");

        }
    }

    /**
     * Loads per-function settings for this app and platform into SdkConfig.items; it uses plain
     * RequestParams, so no user or session is sent.
     */
    public static void queryConfig() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("iAppId", SdkConfig.getInstance().getAppId() + "");
        params.put("iPlatformId", SdkServerUtil.getPlatformId());
        LogUtil.d(TAG, "QueryConfig data is " + params.toString());
        client.get("http://api.app1.example/store/platform/sdk/config", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                LogUtil.d(TAG, "config result is " + new String(responseBody));
                try {
                    String httpText = new String(responseBody, "UTF-8");
                    JSONObject jb = new JSONObject(httpText);
                    int code = jb.getInt("code");
                    // The table is read only when the code is 0 and "val" is true; a false "val"
                    // leaves the existing config untouched.
                    if (code == 0 && jb.getBoolean("val")) {
                        JSONArray header = jb.getJSONObject("list").getJSONArray("header");
                        JSONArray datas = jb.getJSONObject("list").getJSONArray("data");

                        if (header == null || datas == null) {
                            return;
                        }
                        // each data row holds the values for the column names in "header"
                        for (int i = 0; i < datas.length(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            for (int j = 0; j < header.length(); j++) {
                                // For example, header ["cFuncName","sConf","cStatus"] with row
                                // ["isCollectError ","","1"] gives a map from which funcName
                                // becomes "isCollectError" after trim and status becomes 1.
                                map.put(header.getString(j), datas.getJSONArray(i).getString(j));
                            }
                            SdkConfig sc = SdkConfig.getInstance();
                            SdkConfig.ConfigItem item = sc.new ConfigItem();
                            item.funcName = map.get("cFuncName").trim();
                            item.conf = map.get("sConf");
                            // A non-numeric status, or a row without cFuncName (null, then trim),
                            // throws into the generic catch, and rows already stored before the
                            // failing row stay in the map.
                            item.status = Integer.parseInt(map.get("cStatus"));
                            // The item map is created when it is null or empty; otherwise new
                            // entries are added to the existing map.
                            if (sc.items == null || sc.items.size() == 0) {
                                sc.items = new HashMap<>();
                            }
                            // Keyed by function name, so a later row with the same name replaces
                            // the earlier one.
                            sc.items.put(item.funcName, item);
                        }
                        // Both follow-up steps run only after every row has parsed, so a failing
                        // row skips the logout ad update and leaves the error collection flag as
                        // it was.
                        new LogoutDataManager().updateLogoutAdCache();
                        initLogConfig();
                    }
                } catch (JSONException ex) {
                    LogUtil.w(TAG, ex.getMessage());
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }

            
            // Turns error collection on only when an "isCollectError" item exists with status 1; a
            // missing item or any other status turns it off.
            private void initLogConfig() {
            	SdkConfig sc = SdkConfig.getInstance();
    			SnailLog.needCollectError = (sc.items != null && sc.items.containsKey("isCollectError")) 
    					? sc.items.get("isCollectError").status == 1
    							: false;              
    		}

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtil.e(TAG, error.getMessage(), error);
            }

        });
    }

    /**
     * Posts the share activity id and order id with the common user parameters and leaves the
     * reply to RedPacketCreateHandler.
     */
    private static void createRedPacket(final Activity activity, String activityId, String orderId) {
        AsyncHttpClient client = new AsyncHttpClient();
        CommonParams params = new CommonParams();
        params.put("iActivityId", activityId);
        params.put("nOrderId", orderId);
        LogUtil.d(TAG, "createRed params is " + params.toString());
        client.post("http://api.app1.example/store/platform/activity/user/redpacket/code", params,
                new RedPacketCreateHandler(activity));
    }

    /**
     * Reads a red packet reply, builds the ShareInfo and reward text, and either shows
     * ShareRedDialog from a cached background picture or starts downloading the icon.
     */
    public static void analyseRedPacketJson(final Activity activity, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            String picUrl = jobj.getString("sharePic");
            String picUrlSuffix = EmailValidator.getFileSuffix(picUrl);
            LogUtil.d(TAG, "ananlyseRedPacketJson picUrlSuffix : "+picUrlSuffix );
            String shareTitle = jobj.getString("shareTitle");
            String shareUrl = jobj.getString("shareUrl");
            // Any required key missing from the JSON, including these numbers, throws
            // JSONException and ends in the toast below with nothing shown.
            int totalNum = jobj.getInt("totalNum");
            int totalAmount = jobj.getInt("totalAmount");
            // The two counts are formatted with %s into an HTML message, so totalNum 3 and
            // totalAmount 10 place "3" and "10" in the red highlighted spans.
            String redContent = String.format("恭喜您获得 <font color=\"#E53333\">%s</font> 个红包，共 <big><font color=\"#E53333\"><strong>%s</strong></font></big><font color=\"#E53333\">元</font><br><small>分享后您自己也能领，可抵现金哦！</small>", totalNum, totalAmount);
            String content = jobj.getString("content");
            final String activityId = jobj.getString("activityId");
            String orderId = jobj.getString("orderId");
            String userId = jobj.getString("userId");
            final ShareInfo info = new ShareInfo();
            final String iconUrl = jobj.getString("sharelogo");
            String iconUrlSuffix = EmailValidator.getFileSuffix(iconUrl);
            LogUtil.d(TAG, "ananlyseRedPacketJson iconUrlSuffix : "+iconUrlSuffix );

            info.setTitle(shareTitle);
            info.setText(content);
            StringBuilder sb = new StringBuilder(shareUrl);
            // With shareUrl "u", activityId 7, userId 3 and orderId 9, the shared link is
            // "u?iActivityId=7&userId=3&orderId=9".
            sb.append("?iActivityId=").append(activityId).append("&userId=").append(userId).append("&orderId=").append(orderId);
            LogUtil.d(TAG, "shareUrl: " + sb.toString());
            info.setUrl(sb.toString());
            info.setImageUrl(iconUrl);
            boolean isDownloadPic = true;
            File cacheDir = activity.getCacheDir();
            cacheDir.mkdirs();
            // Cache files are named from the activity id plus the URL suffixes, so with id 7 and a
            // ".png" suffix the background is "7.png" and the icon "7_icon" plus its own suffix.
            File bgFile = new File(cacheDir, activityId + picUrlSuffix);
            File icFile = new File(cacheDir, activityId + "_icon" + iconUrlSuffix);
            Bitmap bgBitmap = null;
            Bitmap iconBitmap = null;
            if (bgFile.exists()) {
                LogUtil.d(TAG, "createRed==bgFile is "+bgFile.getAbsolutePath());
                bgBitmap = BitmapFactory.decodeFile(bgFile.getAbsolutePath());
            }
            // A cached picture that doesn't decode (a partial write) is downloaded again.
            if (bgBitmap != null) {
                isDownloadPic = false;
                LogUtil.d(TAG, "createRed==from cache");
                LogUtil.d(TAG, "createRed==iconFile is "+icFile.getAbsolutePath());
                // The cached icon is optional: if it doesn't decode, the dialog is still shown and
                // the ShareInfo keeps only its image URL.
                iconBitmap = BitmapFactory.decodeFile(icFile.getAbsolutePath());
                LogUtil.d(TAG, "bg:"+bgBitmap.getByteCount());
                LogUtil.d(TAG, "icon:"+(iconBitmap != null ? iconBitmap.getByteCount() : 0));
                
                if (iconBitmap != null) {
                    info.setBitmap(iconBitmap);
                }
                
                ShareRedDialog dlg = new ShareRedDialog(activity, bgBitmap, json, info, redContent);
                dlg.show();
            }
            // Without a cached background the icon is downloaded first, and the listener receives
            // everything it needs to continue; if iconUrl is empty and nothing is cached, no
            // dialog appears.
            if (isDownloadPic && !TextUtils.isEmpty(iconUrl)) {
                ImageUtils.downloadPic(iconUrl, new ShareInfoDownloadListener(info, activity, activityId, iconUrlSuffix, picUrl, picUrlSuffix, json, redContent));
            }
        } catch (JSONException e) {
            LogUtil.w(TAG, e);
            // A reply that cannot be parsed shows a toast that the resource cannot be parsed, and
            // is otherwise only logged as a warning.
            AppUtil.showToast("无法解析资源");
        }
    }
}
