/*
 * Builds the logout confirmation dialog. The constructor inflates a layout found by resource name,
 * sizes the window from the screen width, and fills a ViewPager with ad images from
 * LogoutDataManager, adding one indicator dot per page when there are two or more. Cancel and
 * logout forward to the OnCloseListener and then dismiss. Tapping an ad either hands its link to
 * an external app through an explicit-package intent, falling back to a custom-scheme link and
 * then to an install prompt, or opens it in an in-SDK web page. Opened clicks are posted by HTTP
 * to a stat endpoint, and the install prompt shows a cover view over this dialog while it is
 * visible.
 */
package com.tortetro.mobilesdk.logout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.giftpacks.GiftDownLoadService;
import com.tortetro.mobilesdk.open.OnCloseListener;
import com.tortetro.mobilesdk.giftpacks.util.GiftUtils;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public final class LogoutDialog extends Dialog implements View.OnClickListener{
	/**跳转链接格式**/
	private static final String jumpUrlFormat = "tortetro://gofreestore.example/_test/go_end.html?type=7&url=%s";
	/**
	 * Endpoint that reportAdClick posts the app id, user id, device id and clicked URL to; the
	 * response is only logged.
	 */
	private static final String adStatUrl = "http://api.app1.example/store/platform/app/ad/stat";
	/**Style**/
	private static String dialogStyleName = "showdialogscale";
	/**
	 * Package file that the install prompt passes to GiftDownLoadService as the url extra.
	 */
	private static final String freeStoreApkUrl = "https://dl.app.example/files/store/FreeStore_2035.apk";
	
	
	/**广告区域**/
	private ViewPager viewPager;
	/**
	 * Holds one RadioButton per ad page, each with an id equal to its page index, so
	 * check(position) selects the dot for the current page.
	 */
	private RadioGroup dotGroup;

	private Button cancelButton;
	private Button logoutButton;
	
	/**容器view,获取上下文及其操作**/
	private View contentView;
	/**蒙板view,控制蒙板显示隐藏**/
	private View coverView;
	
	/**
	 * Set only in portrait when 360dp is at least the screen width; it picks 320dp instead of
	 * 360dp for this dialog and 304dp instead of 344dp for the install prompt.
	 */
	private boolean narrowScreen = false;
	/**事件回调**/
	private OnCloseListener closeListener;
	
	public LogoutDialog(Context context,OnCloseListener listener) {
		super(context, AppUtil.getResId(context, dialogStyleName, "style"));	
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the width comes only from the LayoutParams passed to
		// setContentView below.
		contentView = inflater.inflate(getLayoutId(context, "snail_logout_dialog"), null);
		
		viewPager = (ViewPager) contentView.findViewById(getViewId(context, "snail_logout_viewpager"));
		dotGroup = (RadioGroup) contentView.findViewById(getViewId(context, "snail_logout_rg"));
		coverView = contentView.findViewById(getViewId(context, "snail_getgift_cover"));
		
		cancelButton = (Button) contentView.findViewById(getViewId(context, "snail_logout_cancle"));
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(this);
		
		logoutButton = (Button) contentView.findViewById(getViewId(context, "snail_logout_logoutbtn"));
		logoutButton.setText("退出");
		logoutButton.setOnClickListener(this);
		
		// Equality counts as narrow: if 360dp converts to 1080px and the screen is 1080px wide,
		// the check is true. In landscape the check is skipped and the wide size is always used.
		if (!SdkConfig.getInstance().isLandscape()) {
			try {
				if (GiftUtils.dpToPx(360, SdkConfig.getInstance().getContext())  >= SdkConfig.getInstance().getContext().getResources().getDisplayMetrics().widthPixels) {
					narrowScreen = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (narrowScreen) {
			setContentView(contentView, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
		}else {
			setContentView(contentView, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 360), ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Taps outside the window do not close it, so the dialog closes from touch only through
		// the buttons.
		setCanceledOnTouchOutside(false);
		// The listener is stored after setupPager, which only attaches click handlers, so it is in
		// place before any tap can reach onClick.
		setupPager(context);
		this.closeListener = listener;
	}

	private void initViews(Context context)
	{	
			
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(getLayoutId(context, "snail_logout_dialog"), null);
		
		viewPager = (ViewPager) contentView.findViewById(getViewId(context, "snail_logout_viewpager"));
		dotGroup = (RadioGroup) contentView.findViewById(getViewId(context, "snail_logout_rg"));
		coverView = contentView.findViewById(getViewId(context, "snail_getgift_cover"));
		
		cancelButton = (Button) contentView.findViewById(getViewId(context, "snail_logout_cancle"));
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(this);
		
		logoutButton = (Button) contentView.findViewById(getViewId(context, "snail_logout_logoutbtn"));
		logoutButton.setText("退出");
		logoutButton.setOnClickListener(this);
		
		if (!SdkConfig.getInstance().isLandscape()) {
			try {
				if (GiftUtils.dpToPx(360, SdkConfig.getInstance().getContext())  >= SdkConfig.getInstance().getContext().getResources().getDisplayMetrics().widthPixels) {
					narrowScreen = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (narrowScreen) {
			setContentView(contentView, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
		}else {
			setContentView(contentView, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 360), ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setCanceledOnTouchOutside(false);

	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference: cancel calls cancel(), logout calls close(), and
		// both paths then dismiss the dialog.
		if (v == cancelButton) {
			closeListener.cancel();
		}else if (v == logoutButton) {
			closeListener.close();
		}
		dismiss();
	}

	private void setupPager(final Context context) {
		// Ads are loaded synchronously here; with an empty list the pager gets no adapter and no
		// dots are added.
		LogoutDataManager dataManager = new LogoutDataManager();
		List<AdItem> data  = dataManager.loadLogoutAds();
		
		if (data.size() > 0) {
			/**广告图片**/
			final ArrayList<ImageView> images = new ArrayList<ImageView>();
			for (int i = 0;i < data.size();i ++) {
				final AdItem adItem = data.get(i);
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(adItem.getBitmap());
				// Ads with a null or empty URL get no click handler, so their image is
				// display-only.
				if (!TextUtils.isEmpty(adItem.getUrl())) {
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = adItem.getUrl();
							// Type 1 goes through openJumpUrl to the external app, which reports
							// the click only if the launch succeeds; any other type opens the
							// in-SDK web page and reports the click at once.
							if (adItem.getType() == 1) {
								openJumpUrl(getContext(), url,true);
								
							}else {
								SnailMainActivity.startGiftWeb(getContext(), url);
								reportAdClick(url);
							}
						}
					});
				}
				images.add(imageView);
				// A single ad shows no dots; with three ads the dots get ids 0, 1 and 2, matching
				// the page indexes.
				if (data.size() > 1) {
					addDot(context, dotGroup, i);
				}
			}
			if (data.size() > 1) {
				// Checks id 0, which is the first dot because addDot uses the loop index as the
				// view id.
				dotGroup.check(0);
			}
			ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(images);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					if (dotGroup != null) {
						// Keeps the dots in step with swipes; the page position doubles as the dot
						// id.
						dotGroup.check(position);
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		}

	}

	
	private void addDot(Context context, RadioGroup dotGroup, int id) {
		LayoutInflater inflater = LayoutInflater.from(context);
		RadioButton radioButton = (RadioButton) inflater.inflate(getLayoutId(context, "snail_radiobutton"), null);
		// Dots are not clickable, so the checked dot changes only through check(0) and the page
		// listener. Each dot is 8dp square with a 6dp left gap.
		radioButton.setClickable(false);
		radioButton.setId(id);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(GiftUtils.dpToPx(8, context), GiftUtils.dpToPx(8, context));
		params.leftMargin = GiftUtils.dpToPx(6, context);
		radioButton.setLayoutParams(params);
		radioButton.setBackgroundResource(AppUtil.getResId(context, "snail_dot", "drawable"));
		dotGroup.addView(radioButton);
	}
	
	
	/**
	 * 打开跳转链接.
	 *
	 * @param context the context
	 * @param url the url
	 */
	@SuppressWarnings("deprecation")
	public void openJumpUrl(Context context,String url,Boolean isAdUrl) {
		boolean installed = isPackageInstalled(context,"com.tortetro.cjg");
		// Without the target package the install prompt is shown directly, and no click is
		// reported.
		if (installed) {
			try {
				SharedReader sharedReader = new SharedReader();
				// The explicit-package intent carries the app id, uid, account, session id and
				// target URL as extras.
				Intent intent = new Intent("com.tortetro.mobilesdk.jump");
				intent.setPackage("com.tortetro.cjg");
				intent.putExtra("appid", SdkConfig.getInstance().getAppId());
				intent.putExtra("uid", sharedReader.getUid());
				intent.putExtra("account", sharedReader.getFullAccount());
				intent.putExtra("sessionid", SnailCommplatform.getInstance().getSessionId());
				intent.putExtra("jumpurl", url);
				context.startActivity(intent);
				// The click is reported only after startActivity returns without throwing.
				if (isAdUrl) {
					reportAdClick(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 尝试按scheme方式打开
				try {
					// Fallback: the URL, percent-encoded by Uri.encode, is placed in the
					// custom-scheme link and opened with ACTION_VIEW. If that also throws, the
					// install prompt is shown instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(String.format(jumpUrlFormat, Uri.encode(url)))));
					if (isAdUrl) {
						reportAdClick(url);
					}
				} catch (Exception ex) {
					// 弹窗,下载
					showInstallDialog(context);
				}
			}
		} else {
			showInstallDialog(context);
		}
	}
	
	private void reportAdClick(String url) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("iAppId", SdkConfig.getInstance().getAppId()+"");
		requestParams.put("nUserId", SdkConfig.getLoginUin());
		requestParams.put("cImei", AppUtil.getCIMEI(getContext()));
		requestParams.put("cUrl", url);
		// The post is fire-and-forget and its result never affects the dialog: success logs the
		// body decoded as UTF-8, and failure goes only to the superclass handler.
		httpClient.post(adStatUrl, requestParams,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					String string = new String(responseBody,"UTF-8");
					LogUtil.d("TAG", "open url " + string);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}
	
	/**
	 * 安装应用并且下载之.
	 */
	private void showInstallDialog(final Context context)
	{
		// Returns before the cover is shown, so a null context leaves the UI unchanged.
		if (context == null)
		{
			return;
		}
		
		// The cover is shown before the prompt and hidden by the prompt's dismiss listener, so it
		// is removed on every path that dismisses the prompt, including both buttons.
		showCover();

		final Dialog installDialog = new Dialog(context, AppUtil.getResId(context, dialogStyleName, "style"));
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(getLayoutId(context, "snail_install_freestore"), null);
		installDialog.setCanceledOnTouchOutside(false);
		// In both size modes the prompt is 16dp narrower than this dialog.
		if (narrowScreen) {
			installDialog.setContentView(root, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 304), ViewGroup.LayoutParams.WRAP_CONTENT));
		}else {
			installDialog.setContentView(root, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 344), ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		root.findViewById(getViewId(context, "snail_calcel")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( ( installDialog != null ) && installDialog.isShowing())
				{
					installDialog.dismiss();
				}
			}
		});
		
		root.findViewById(getViewId(context, "snail_install")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first fires the dismiss listener, which hides the cover; the download
				// service is then started with the package URL.
				if ( ( installDialog != null ) && installDialog.isShowing())
				{
					installDialog.dismiss();
				}
				if (context == null)
				{
					return ;
				}
				Intent downServiceIntent = new Intent(context, GiftDownLoadService.class);
		    	downServiceIntent.setAction("com.tortetro.giftdownload");
		    	downServiceIntent.putExtra("url", freeStoreApkUrl);
		    	context.startService(downServiceIntent);
			}
		});
		
		installDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideCover();
			}
		});
		installDialog.show();
	}

	private static boolean isPackageInstalled(Context context, String packageName) {
		// Scans every package returned by the package manager and compares names without regard to
		// case.
		List packages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = (PackageInfo) packages.get(i);
			if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	private void showCover() {
		if (coverView != null) {
			coverView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideCover() {
		if (coverView != null) {
			coverView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both helpers resolve resources by name and type through AppUtil.getResId instead of
	 * compile-time R constants.
	 */
	private static int getLayoutId(Context context, String layoutName) {
		return AppUtil.getResId(context, layoutName, "layout");
	}
	
	private static int getViewId(Context context, String viewName) {
		return AppUtil.getResId(context, viewName, "id");
	}
	
	/**
	 * Pages are the prebuilt ImageViews themselves. instantiateItem adds a page's view and returns
	 * it as the key, isViewFromObject compares that key by identity, and destroyItem removes the
	 * view again.
	 */
	final class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<ImageView> images = new ArrayList<ImageView>();

		public ImagePagerAdapter(ArrayList<ImageView> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so destroyItem must remove a page before the pager
			// asks for the same position again; otherwise addView would throw.
			container.addView(images.get(position));
			return images.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
