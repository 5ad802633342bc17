/*
 * Lets the user pick one of the account's game roles and logs the game in with it. After the
 * activity is created, a spinner dialog is prepared and reloadRoles either uses the cached
 * ResultTable table or fetches it with SdkServerUtil.getRoleData, whose forwardTo calls
 * showRoleList. With exactly one role, its identity is requested and passed straight to team
 * login. With several roles, a RoleItem row is built per role, one row can be selected, and the
 * login button verifies that role through RoleVerifier. With no roles, the default login runs. The
 * login paths in this class close the activity once they run.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.mobilesdk.SnailMiscCallbackListener;
import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.model.ResultTable;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.open.RoleIdentityListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnailFragmentChooseRole extends SnailFragment {

    private static final String TAG = "SnailFragmentChooseRole";

    /**
     * Binds one role map to its inflated row and is that row's click listener; the map keys read
     * in this class are cRoleType, sProfession, sArea, sRoleName, cStatus and nRoleUserId.
     */
    class RoleItem implements OnClickListener {
        private View itemView;
        HashMap<String, String> roleData;
        private View itemBackground;
        private TextView areaText;
        private TextView nicknameText;
        private TextView professionText;

        public RoleItem(View view, HashMap<String, String> data) {
            itemView = view;
            roleData = data;
            itemBackground = findChildViewByName(view, "role_item");
            areaText = (TextView) findChildViewByName(view, "role_area");
            nicknameText = (TextView) findChildViewByName(view, "role_nickname1");
            professionText = (TextView) findChildViewByName(view, "role_name");
            itemView.setOnClickListener( this);
            // A missing or non-numeric cRoleType makes Integer.parseInt throw
            // NumberFormatException; type 0 gets the default background with all three texts
            // hidden, and any other value gets the "buy" background with the texts shown.
            int type = Integer.parseInt(data.get("cRoleType"));
            if (type == 0) {
                // The landscape setting picks the _h selector, otherwise the _p one.
                if (SdkConfig.getInstance().isLandscape()) {
                    itemBackground.setBackgroundResource(getDrawableIdByName("snail_role_default_h_selector"));
                } else {
                    itemBackground.setBackgroundResource(getDrawableIdByName("snail_role_default_p_selector"));
                }
                areaText.setVisibility(View.INVISIBLE);
                nicknameText.setVisibility(View.INVISIBLE);
                professionText.setVisibility(View.INVISIBLE);
            } else {
                // The profession is bracketed, e.g. "Mage" becomes "[Mage]"; a missing value
                // becomes "[null]" through string concatenation.
                professionText.setText("[" + data.get("sProfession") + "]");
                if (SdkConfig.getInstance().isLandscape()) {
                    itemBackground.setBackgroundResource(getDrawableIdByName("snail_role_buy_h_selector"));
                } else {
                    itemBackground.setBackgroundResource(getDrawableIdByName("snail_role_buy_p_selector"));
                }
                areaText.setVisibility(View.VISIBLE);
                nicknameText.setVisibility(View.VISIBLE);
                professionText.setVisibility(View.VISIBLE);

                areaText.setText(data.get("sArea"));
                nicknameText.setText(data.get("sRoleName"));
            }
        }

        /**
         * Selection is single: the previously selected row is cleared before this one is marked,
         * and selectedItem is what the login button reads.
         */
        public void onClick(View v) {
            if (selectedItem != null) {
                selectedItem.itemView.setSelected(false);
            }
            selectedItem = this;
            this.itemView.setSelected(true);
        }
    }

    /**
     * Created once on the first onActivityCreated and reused; later calls only dismiss it before
     * roles are reloaded.
     */
    ProgressDialog progressDialog;

    /**
     * Rebuilt in table order on each multi-role showRoleList.
     */
    private List<RoleItem> lists;
    private LinearLayout layout;
    private RoleItem selectedItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d(TAG,"onCreateView");
        return inflater.inflate(getLayoutResId("snail_chooserole_activity"), container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG,"onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mainActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("正在验证信息...");
        } else {
            dismissProgress();
        }
        reloadRoles();
    }

    @Override
    public void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected final void onSetup() {
        super.onSetup();
        // Cancellation is reported to the login process before the activity closes.
        ProcessListenerHolder.finishLoginProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_CANCEL);
        mainActivity.finish();
    }

    private void showProgress() {
        // The isShowing check stops a second show call while the spinner is already visible.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void reloadRoles() {
        // Only a null table triggers a fetch; a non-null but empty table goes straight to
        // showRoleList and then to the default login.
        if (ResultTable.getInstance().getTable() == null) {
            showProgress();
            SdkServerUtil.getRoleData(mainActivity, new LoginCallbackListener() {

                @Override
                public void forwardTo() {
                    showRoleList();
                }

                @Override
                public void end(int error, int code) {
                    progressDialog.dismiss();
                    SnailMiscCallbackListener.finishLoginProcess(mainActivity, code);
                    mainActivity.finish();
                }
            });
        } else {
            showRoleList();
        }
    }

    void showRoleList() {
        HashMap<String, String>[] roles = ResultTable.getInstance().getTable();
        // Three cases: exactly one role, several roles, or a null or empty table.
        if (roles != null && roles.length > 0) {
            if (roles.length == 1) {
                // With a single role no list is shown; whatever code the identity lookup returns
                // is passed with its data to gameLoginByTeam before the activity closes.
                SdkServerUtil.getRoleIdentity(roles[0].get("nRoleUserId"), new RoleIdentityListener() {

                    @Override
                    public void result(int code, String[] data) {
                        SdkServerUtil.gameLoginByTeam(code, data, mainActivity);
                        dismissProgress();
                        mainActivity.finish();
                    }
                });
                return;
            }
            dismissProgress();
            layout = (LinearLayout) findViewByName("snail_horizontal_listview");
            // Clearing first keeps a repeated call from appending duplicate rows.
            layout.removeAllViews();
            lists = new ArrayList<RoleItem>();
            for (int i = 0; i < roles.length; i++) {
                // The row is inflated without a parent, so its layout params are supplied in
                // addView.
                View view = inflateLayout("snail_role_list_item", null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setFocusable(true);
                RoleItem roleItem = new RoleItem(view, roles[i]);
                layout.addView( view, lp);
                lists.add(roleItem);
            }
            findViewByName("back_btn").setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainActivity.onBackPressed();
                }
            });
            findViewByName("login_btn").setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectedItem != null) {
                        // cStatus 0 starts verification, 1 and 2 only toast, and any other value
                        // is ignored without feedback; a non-numeric value throws
                        // NumberFormatException.
                        int status = Integer.parseInt(selectedItem.roleData.get("cStatus"));
                        switch (status) {
                            case 0:
                                showProgress();
                                // A fresh verifier is used for each tap, and the spinner stays up
                                // until its result arrives.
                                RoleVerifier roleVerifier = new RoleVerifier();
                                SdkServerUtil.getRoleIdentity(selectedItem.roleData.get("nRoleUserId"),
                                        roleVerifier);
                                break;
                            case 1:
                                AppUtil.showToast("您的账号已冻结！");
                                break;
                            case 2:
                                AppUtil.showToast("您的账号已卖出！");
                                break;
                            default:
                                break;
                        }
                    } else {
                        AppUtil.showToast("请选择一个角色进行登录！");
                    }
                }
            });
        } else {
            dismissProgress();
            loginWithRoles(null);
        }
    }

    /**
     * A null array takes the default login; otherwise team login runs with code 0 and the given
     * data. Both end by finishing the activity.
     */
    private void loginWithRoles(String[] roles) {
        if (roles == null) {
            SdkServerUtil.gameLoginDefault(mainActivity);
        } else {
            SdkServerUtil.gameLoginByTeam(0, roles, mainActivity);
        }
        mainActivity.finish();
    }

    /**
     * Receives the identity result for the selected role and closes the spinner before acting on
     * it.
     */
    final class RoleVerifier implements RoleIdentityListener {

        private SnailFragmentChooseRole fragment = SnailFragmentChooseRole.this;

        @Override
        public final void result(int ec, String[] data) {
            fragment.dismissProgress();
            // Only code 0 logs in and closes the screen; -7, -16 and other codes only toast,
            // leaving the list open for another choice.
            switch (ec) {
                case 0: // 成功
                    fragment.loginWithRoles(data);
                    break;
                case -7: // 角色服务器异常
                    AppUtil.showToast("角色验证出现异常");
                    return;
                case -16: // 无法连接服务器
                    AppUtil.showToast("无法连接验证角色服务器");
                    return;
                default:
                    AppUtil.showToast("角色验证失败");
            }
        }
    }

}
