/*
 * Lets the user pick a payment platform from a grid and hands the choice to the SnailDirectPay
 * charge center. Once the activity is created, it reads the arguments and wires up the views. It
 * then initializes the pay center with the stored login account. Only after that succeeds does it
 * request the platform list, convert it to PaymentItem objects and install a ChargePlatformAdapter
 * on the grid. A tap sends the tapped platform id and diffCurrency to toChargeActivity, whose
 * finish callback routes the result into finishPay.
 */
package com.tortetro.mobilesdk.charge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.snail.pay.sdk.ChargeParams;
import com.snail.pay.sdk.SnailDirectPay;
import com.snail.pay.sdk.core.PayService;
import com.snail.pay.sdk.core.entry.Platform;
import com.snail.pay.sdk.core.entry.Platforms;
import com.snail.pay.sdk.listener.FinishInitListener;
import com.snail.pay.sdk.listener.LoginListener;
import com.snail.pay.sdk.listener.PaymentCenterListener;
import com.snail.sdk.core.SDKType;
import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.mobilesdk.aas.ui.SnailFragment;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.charge.adapter.ChargePlatformAdapter;
import com.tortetro.mobilesdk.charge.model.PaymentItem;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SnailFragmentChoosePayment extends SnailFragment implements AdapterView.OnItemClickListener{
    private static final String TAG = "SnailFragmentChoosePayment";

    /**
     * Status codes compared against the payStatus delivered to finishPay; only PAY_SUCCESS has a
     * case there.
     */
    private static final int PAY_SUCCESS = 1;
    private static final int PAY_FAILURE = 2;

    GridView gridView;

    protected ChargePlatformAdapter adapter;
    private String extend;
    /**
     * Stays -1 when no arguments are given; with arguments but no "iDiffCurrency" key,
     * Bundle.getInt yields 0.
     */
    private int diffCurrency = -1;
    private String orderId;
    /**
     * Index of the last tapped grid cell, which is also the index into the adapter's list.
     */
    private int currentPosition;

    @Override
    protected final void onSetup(){
        super.onSetup();
        // Reports the pay-closed code through ProcessListenerHolder as part of setup, before the
        // user has picked any platform.
        ProcessListenerHolder.finishPayProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_PAY_CLOSED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG,"onCreateView");
        return inflater.inflate(getLayoutResId("snail_charge_platform_fragment"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG,"onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: it assigns gridView and extend, and startCharge's callbacks
        // use both.
        initViews();
        startCharge();
    }


    /**
     * 获取本地信息
     */
    private void initViews(){
        Bundle extras = getArguments();
        // Without arguments, extend stays null and is passed on to the pay center as null.
        if(extras != null){
            extend = extras.getString("extend");
            diffCurrency = extras.getInt("iDiffCurrency");
            extras.getString("orderId");
        }
        LinearLayout backLayout = (LinearLayout) findViewByName("back_btn");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        gridView = (GridView)findViewByName("snail_charge_grid_view");
        gridView.setOnItemClickListener(this);
    }


    /**
     * 初始化支付中心
     * @param appId 应用Id
     * @param channelId 渠道id
     * @param extend 附加信息
     */
    private static void initCharge(Activity activity,String appId,String channelId,String account,String extend,FinishInitListener listener){
        ChargeParams params = new ChargeParams();
        params.setAccount(account);
        params.setOrientation(SdkConfig.getInstance().getScreenOrientation());
        params.setExtend(extend);
        boolean isShowGiftPacks;
        SdkConfig sdkConfig = SdkConfig.getInstance();
        // Gift packs are shown only when the "giftpacksbypay" item has status 1 (status 0 hides
        // them); with no items map or no such key they are shown.
        if( sdkConfig.items != null && sdkConfig.items.containsKey("giftpacksbypay") )
            isShowGiftPacks = 1==sdkConfig.items.get("giftpacksbypay").status;
        else
            isShowGiftPacks = true;
        params.setShowPacks(isShowGiftPacks);
        SnailDirectPay.initCharge(activity,appId,channelId,SDKType.GAME,params,listener);
    }

    /**
     * 初始化支付中心
     */
    private void startCharge(){
        SharedReader reader = new SharedReader();
        SnailMainActivity activity = mainActivity;
        String appId = "222";
        String gameId = "9";
        // The account comes from the login data saved in shared preferences.
        String account = reader.getLoginAccount();
        String extend = this.extend;

        // Init and fetch are chained, so platforms are requested only after a successful init;
        // either failure is only logged and the grid stays without an adapter, so it has nothing
        // to click.
        initCharge(activity, appId,
                gameId,
                account,
                extend, new FinishInitListener() {
                    public void onFailed() {
                        LogUtil.i(TAG, "初始化失败");
                    }

                    public void onSuccess() {
                        LogUtil.i(TAG, "初始化成功");

                        fetchPlatforms(mainActivity, new GetPlatformsLintener() {

                            @Override
                            public void onFailed(String msg) {
                                LogUtil.i(TAG,"获取支付渠道列表失败");
                            }

                            @Override
                            public void onSuccess(List<PaymentItem> list) {
                                LogUtil.i(TAG,"获取支付渠道列表成功");
                                // A new adapter is built over the fetched list each time this
                                // succeeds; notifyDataSetChanged has no observers yet at this
                                // point.
                                adapter = new ChargePlatformAdapter(mainActivity,list);
                                adapter.notifyDataSetChanged();
                                gridView.setAdapter(adapter);
                            }

                        });
                    }
                });

    }

    /**
     * 获取所有的支付平台
     * @param activity 当前页面
     * @param lintener 获取结果
     */
    public static void fetchPlatforms(Activity activity,final GetPlatformsLintener lintener){
        // Static and independent of fragment fields. Each Platform is copied into a PaymentItem in
        // response order, so list index i matches the server's i-th entry.
        SnailDirectPay.getPlatforms(activity, new PayService.OnRequestListener<Platforms>() {
            @Override
            public void onFailed(String msg) {
                lintener.onFailed(msg);
            }

            @Override
            public void onSuccess(Platforms response) {
                List<PaymentItem> paymentItems = new ArrayList<PaymentItem>();
                List<Platform> platforms = response.getPayStates();
                for (final Platform entry : platforms){
                    PaymentItem item = new PaymentItem();
                    item.setPlatformId(entry.getPlatformId());
                    item.setName(entry.getName());
                    item.setImageName(entry.getImageName());
                    item.setNew(entry.getIsNew());
                    paymentItems.add(item);
                }

                lintener.onSuccess(paymentItems);
            }

        });
    }



    /**
     * 跳转到充值中心
     */
    private void toChargeActivity(Activity activity,int surface,int diffCurrency){
        // The surface argument receives the platform id chosen in onItemClick.
        SnailDirectPay.toChargeActivity(activity, surface, diffCurrency, new PaymentCenterListener.OnFinishListener() {
            @Override
            public void loginProcess(Context context, LoginListener listener) {

            }

            @Override
            public void finishPayProcess(int payStatus) {
                finishPay(payStatus);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> viewAdapter, View view, int position, long id){
        // The position maps straight to the adapter list, so getPlatformIdAt(position) gives the
        // tapped platform.
        currentPosition = position;
        toChargeActivity(mainActivity,adapter.getPlatformIdAt(currentPosition),diffCurrency);
    }
    private void payWithCurrentPosition(){
        toChargeActivity(mainActivity,adapter.getPlatformIdAt(currentPosition),diffCurrency);
    }

    public final void finishPay(int payStatus) {
        LogUtil.i(TAG,"111111111111111111");
        // Results are acted on only while a pay process listener is registered. On PAY_SUCCESS the
        // host activity is finished and success is reported; other statuses are only logged below.
        if (ProcessListenerHolder.getPayProcessListener() == null) {

        } else {
            switch (payStatus) {
                case PAY_SUCCESS:
                    mainActivity.finish();
                    ProcessListenerHolder.finishPayProcess(SnailErrorCode.SNAIL_COM_PLATFORM_SUCCESS);
                    break;
            }
        }
        LogUtil.i(TAG, "charge result is " + payStatus);
    }


    /**
     * Receives either the converted platform list or the failure message from fetchPlatforms.
     */
    public interface GetPlatformsLintener{
        void onSuccess(List<PaymentItem> list);
        void onFailed(String msg);
    }
}
