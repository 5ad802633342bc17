/*
 * Base activity that on creation hides the title bar, goes fullscreen, applies the orientation
 * from SdkConfig and inflates snail_activity_frame, keeping its layout_show FrameLayout in
 * showLayout for subclasses to fill. The other methods look up resource IDs and views by name
 * through AppUtil.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.util.AppUtil;

/**
 * 所有UI文件的基类
 */
public class SnailBasicActivity extends Activity{

	private int pendingFlag;

	/**
	 * Container subclasses put their content into; null until onCreate has run.
	 */
	protected FrameLayout showLayout;
	
	private int orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        SdkConfig config = SdkConfig.getInstance();
        setRequestedOrientation(config.getScreenOrientation()); 
        setContentView(AppUtil.getLayoutResId(this, "snail_activity_frame"));
        showLayout = (FrameLayout) findViewById(AppUtil.getResId(this, "layout_show", "id"));
    }

	protected View findViewByName(String name) {
		return findViewById(getIdByName(name));
	}

	private View findChildViewByName(View parent, String name) {
		return parent.findViewById(getIdByName(name));
	}

	protected int getIdByName(String name) {
		return AppUtil.getResId(this, name, "id");
	}

	private int getLayoutId(String name) {
		return AppUtil.getLayoutResId(this, name);
	}

	private int getDrawableId(String name) {
		return AppUtil.getResId(this, name, "drawable");
	}

	/**
	 * When parent is non-null the inflated view is attached to it and parent itself is returned.
	 */
	private View inflateLayout(String name, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
		return mInflater.inflate(getLayoutId(name), parent);
	}

}
