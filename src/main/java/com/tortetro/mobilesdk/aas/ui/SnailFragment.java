/*
 * Base fragment for screens hosted by SnailMainActivity. onAttach stores the host in mainActivity,
 * and each helper resolves resource names or reads resources through it, so they work only after
 * attachment; before it mainActivity is null. isLoggedIn is a static check of the stored login
 * data and needs no host.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;

/**
 * 包含在SnailMainActivity的Fragment基本类
 *
 */
public class SnailFragment extends Fragment {
    public SnailMainActivity mainActivity;
    
    @Override
    public void onAttach(Activity activity) {
        // Activity和Fragment关联上
        super.onAttach(activity);
        // A host that is not a SnailMainActivity makes this cast throw ClassCastException.
        mainActivity = (SnailMainActivity) activity;
    }
    
    /**
     * 根据计算出的dp值转换为px值
     */
    protected final int dpToPx(float dp) {
        float scale = mainActivity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: at density 2.0, 10.3dp gives 20.6 + 0.5
        // = 21.1, so 21px.
        return (int)(dp * scale + 0.5f);
    }
    
    /**
     * 根据名称填充指定layout名称    
     * @param parent 未使用, 始终以null填充
     */
    protected final View inflateLayout(String name, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
        return mInflater.inflate(getLayoutResId(name), null);
    }
    
    /**
     * 通过layout名称返回id
     */
    protected final int getLayoutResId(String name) {
        return AppUtil.getResId(mainActivity, name, "layout");
    }
    
    /**
     * 根据id名称返回资源id
     */
    protected final int getIdByName(String name) {
        return AppUtil.getResId(mainActivity, name, "id");
    }
    
    /**
     * 通过id名称返回View
     */
    protected final View findViewByName(String name) {
        // Searches the whole activity's view tree, not just this fragment's own view.
        return mainActivity.findViewById(getIdByName(name));
    }
    
    /**
     * 通过id名称返回子View
     */
    protected final View findChildViewByName(View parent, String name) {
        return parent.findViewById(getIdByName(name));
    }
    
    /**
     * 通过string名称返回String
     */
    protected final String getStringByName(String name) {
        return getString(AppUtil.getResId(mainActivity, name, "string"));
    }
    
    /**
     * 通过drawable名称获取drawable资源
     */
    protected final int getDrawableIdByName(String name) {
        return AppUtil.getDrawableResId(mainActivity, name);
    }
    
    /**
     * 通过color名称返回颜色值
     */
    protected final int getColorByName(String name) {
        // Returns the packed ARGB value, not the resource ID.
        return getResources().getColor(AppUtil.getResId(mainActivity, name, "color"));
    }
    
    protected void onSetup() {
        
    }
    
    /**
     * 判断用户是否已经登录
     */
    protected static Boolean isLoggedIn() {
        SharedReader sharedReader = new SharedReader();
        String cuId = sharedReader.getUid();
        String cuIdentity = sharedReader.getSessionId();
        String account = "";
        
        if (TextUtils.isEmpty(cuId) || TextUtils.isEmpty(cuIdentity)) {
            return false;
        }
        
        account = sharedReader.getAccount();
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        return true;
    }
}
