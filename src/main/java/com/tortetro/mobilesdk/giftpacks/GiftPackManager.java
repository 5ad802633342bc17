/*
 * A singleton that loads two gift-pack configurations from a JSON endpoint and shows them in
 * dialogs. Pack 36 always loads first, then the pack set by setGiftId; only after both have
 * finished or failed does showGiftPacks do anything. Shared preferences store how often each pack
 * has popped up and the last server update stamp, and together they decide whether an automatic
 * popup is due. The gift dialog holds an image pager and a list of packs; claims, downloads and
 * banner clicks branch into the install dialog, the exchange-code dialog or outside apps. The
 * context and coverView fields are set when the gift dialog opens and cleared when it closes, so
 * the helper dialogs depend on it being open.
 */
package com.tortetro.mobilesdk.giftpacks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.aas.ui.SnailMainActivity;
import com.tortetro.mobilesdk.giftpacks.GiftPackInfo.GiftImage;
import com.tortetro.mobilesdk.giftpacks.GiftPackInfo.GiftPackage;
import com.tortetro.mobilesdk.giftpacks.util.ImageLoader;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.mobilesdk.giftpacks.util.GiftUtils;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedPrefsHelper;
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
import org.json.JSONObject;

/**
 * Holds a single shared instance; all loaded data, popup flags and the open dialog live in
 * instance fields.
 */
public final class GiftPackManager {
	private static GiftPackManager instance;

	/**
	 * The %s receives the pack id as text, so pack 36 is fetched from sdkPackList_36.json.
	 */
	private static final String PACK_LIST_URL_FORMAT = "http://api.store.example/cms/freestore/platform/activity/sdkPackage/sdkPackList_%s.json";
	private static final String FREE_STORE_APK_URL = "https://dl.store.example/store/FreeStore_2035.apk";
	private static final String GO_FREE_STORE_URL =
			"tortetro://go.store.example/_test/go_end.html?type=4";
	/**
	 * The %s receives the jump target after Uri.encode, so its own query characters do not break
	 * this URL.
	 */
	private static final String GO_FREE_STORE_URL_FORMAT =
			"tortetro://go.store.example/_test/go_end.html?type=7&url=%s";
	private static final String AD_STAT_URL = "http://api.store.example/store/platform/app/ad/stat";

	/**
	 * Resource names looked up by name and type through AppUtil.getResId for each context, not
	 * through compiled R ids.
	 */
	private static String RES_GIFT_VIEWPAGER = "snail_getgift_viewpager";
	private static String RES_GIFT_RADIO_GROUP = "snail_getgift_rg";
	private static String RES_GIFT_LIST = "snail_gift_list";
	private static String RES_GIFT_CLOSE = "snail_getgift_close";
	private static String RES_AD_LAYOUT = "snail_ad_layout";
	private static String RES_GIFT_COVER = "snail_getgift_cover";
	private static String RES_COPY_CODE = "snail_copy_code";
	private static String RES_CANCEL = "snail_calcel";
	private static String RES_INSTALL = "snail_install";
	private static String RES_GIFT_CODE = "snail_gift_code";
	private static String RES_GIFT_ICON = "snail_gift_icon";
	private static String RES_GAME_NAME = "snail_game_name";
	private static String RES_GIFT_NAME = "snail_gift_name";
	private static String RES_GET_GIFT = "snail_get_gift";
	private static String RES_SUCCESS_TEXT = "snail_get_success_text";
	private static String RES_GIFT_DIALOG_LAYOUT = "snail_getgift_dialog";
	private static String RES_INSTALL_FREESTORE_LAYOUT = "snail_install_freestore";
	private static String RES_GIFT_SUCCESS_LAYOUT = "snail_getgift_success";
	private static String RES_GIFT_ITEM_LAYOUT = "snail_getgift_item";
	private static String RES_RADIO_BUTTON_LAYOUT = "snail_radiobutton";
	private static String RES_DIALOG_STYLE = "showdialogscale";
	private static String RES_DOT_DRAWABLE = "snail_dot";

	/**
	 * Sets narrowScreen once, in portrait only; in landscape it stays false and the wider dialog
	 * sizes are always used.
	 */
	private GiftPackManager() {
		super();
		if (!SdkConfig.getInstance().isLandscape()) {
			try {

				// Narrow when 360dp covers the whole screen width, e.g. at density 3, 360dp is
				// 1080px, so a 1080px-wide screen counts as narrow and a 1440px one does not.
				if (GiftUtils.dpToPx(360, SdkConfig.getInstance().getContext()) >=
						SdkConfig.getInstance()
						.getContext()
						.getResources()
						.getDisplayMetrics().widthPixels) {
					narrowScreen = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static GiftPackManager getInstance() {
		if (instance == null) {
			instance = new GiftPackManager();
		}

		return instance;
	}

	/**
	 * Set only after the second request (the configured pack) succeeds or fails; until then
	 * showGiftPacks returns at once.
	 */
	private boolean dataLoaded = false;
	private boolean narrowScreen = false;
	/**
	 * The dimming overlay inside the gift dialog; the install and exchange-code dialogs show it
	 * while open and hide it on dismiss.
	 */
	private View coverView;
	/**
	 * Doubles as the pack id for the second request, as part of the popup counter key and as the
	 * iAppId sent with click stats.
	 */
	private int giftId;
	private GiftPackInfo giftPack;
	private GiftPackInfo giftPack36;
	/**
	 * True when pack 36's popup type is non-zero and its show count is still under its interval.
	 */
	private boolean pendingPopup36 = false;

	/**
	 * Clears both popup flags before reloading, so a flag from an earlier load cannot trigger a
	 * popup for the new pack id.
	 */
	public void setGiftId(int giftId) {
		this.giftId = giftId;
		pendingPopup36 = false;
		pendingPopupGift = false;
		// Pack 36 is loaded first; its callbacks then load the configured pack.
		requestGiftPack(36);
	}

	public void jumpToGiftUrl(Context context, String url, Boolean reportStat) {
		boolean installed = isPackageInstalled(context, "com.tortetro.cjg");
		if (installed) {
			try {
				SharedReader reader = new SharedReader();
				Intent intent = new Intent("com.tortetro.mobilesdk.jump");
				intent.setPackage("com.tortetro.cjg");
				intent.putExtra("appid", SdkConfig.getInstance().getAppId());
				intent.putExtra("uid", reader.getUid());
				intent.putExtra("account", reader.getAccount());
				intent.putExtra("sessionid", SnailCommplatform.getInstance().getSessionId());
				intent.putExtra("jumpurl", url);

				context.startActivity(intent);
				if (reportStat) {
					reportAdStat(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Fallback: wraps the encoded url in GO_FREE_STORE_URL_FORMAT and hands it to any
				// activity that can view that scheme.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(String.format(GO_FREE_STORE_URL_FORMAT, Uri.encode(url))));
					context.startActivity(intent);
					if (reportStat) {
						reportAdStat(url);
					}
				} catch (Exception e2) {
					showInstallDialog(context);
				}
			}
		} else {
			showInstallDialog(context);
		}
	}

	/**
	 * Fetches one pack's JSON, stores the parsed "item" in giftPack36 or giftPack, and sets the
	 * matching popup flag. Pack 36's handler always goes on to request giftId, whether it
	 * succeeds, fails or throws while parsing. The giftId handler ends the chain by marking the
	 * data loaded.
	 */
	private void requestGiftPack(final int packId) {
		LogUtil.d("TAG", "gift init start:" + packId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(String.format(PACK_LIST_URL_FORMAT, packId + ""),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String s = new String(responseBody, "UTF-8");
							LogUtil.d("TAG", "gift data id " + s);
							JSONObject data = new JSONObject(s);
							JSONObject item = data.getJSONObject("item");
							if (packId == 36) {
								giftPack36 = GiftPackInfo.parse(item);
							} else {
								giftPack = GiftPackInfo.parse(item);
							}
							// When the server's dUpdate differs from the saved stamp, the pack was
							// republished: its show counter is cleared and the new stamp saved, so
							// the popup count starts again from zero.
							String date = SharedPrefsHelper.read(SdkConfig.getInstance().getContext(),
									"snailgiftupdate" + packId, "");
							if (!date.equals(item.optString("dUpdate"))) {
								SharedPrefsHelper.clear(SdkConfig.getInstance().getContext(),
										"snailgifttimes" + packId);
								SharedPrefsHelper.save(SdkConfig.getInstance().getContext(),
										"snailgiftupdate" + packId, item
												.optString("dUpdate"));
							}
							// Times is how often this pack has already popped up, counted in
							// showGiftPacks.
							int times = SharedPrefsHelper.read(SdkConfig.getInstance().getContext(),
									"snailgifttimes" + packId, 0);
							int interval = item.optInt("iPopupInterval");
							int popupType = item.optInt("cPopupType");
							// A popup is due when cPopupType is non-zero and either there is no
							// limit (interval 0) or the limit is not reached; with interval 3,
							// times 2 pops up and times 3 does not.
							if (popupType != 0
									&& (interval == 0 || interval > times)) {
								if (packId == 36) {
									pendingPopup36 = true;
								} else {
									pendingPopupGift = true;
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							// A parse error on pack 36 still moves on to the configured pack, so
							// one bad response does not block the second; the return keeps it from
							// being requested twice.
							if (packId == 36) {
								requestGiftPack(giftId);
								return;
							}
						}
						// Reached after a normal parse, and after a parse error on the configured
						// pack, so dataLoaded is set even when that pack failed to parse.
						if (packId == 36) {
							requestGiftPack(giftId);
						} else {
							setDataLoaded();
						}
					}

					// A network failure takes the same next step as a success, so the chain always
					// reaches setDataLoaded; the body is only logged.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						error.printStackTrace();
						try {
							String s = new String(responseBody, "UTF-8");
							LogUtil.d("TAG", s + "");

						} catch (Exception e) {
							e.printStackTrace();
						}
						if (packId == 36) {
							requestGiftPack(giftId);
						} else {
							setDataLoaded();
						}
					}
				});
	}

	private void setDataLoaded() {
		dataLoaded = true;
	}

	/**
	 * Offers to download the store APK; does nothing when context is null. The gift dialog's cover
	 * is shown behind it and hidden again on dismiss.
	 */
	public void showInstallDialog(Context context) {
		if (context == null) {
			return;
		}
		showCover();

		final Dialog dialog =
				new Dialog(context, AppUtil.getResId(context, RES_DIALOG_STYLE, "style"));

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(AppUtil.getResId(context,
				RES_INSTALL_FREESTORE_LAYOUT, "layout"), null);
		dialog.setCanceledOnTouchOutside(false);
		// 304dp wide on narrow screens, 344dp otherwise; the height follows the content.
		if (narrowScreen) {
			dialog.setContentView(root, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 304),
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			dialog.setContentView(root, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 344),
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		root.findViewById(AppUtil.getResId(context, RES_CANCEL, "id")).setOnClickListener
				(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});

		root.findViewById(AppUtil.getResId(context, RES_INSTALL, "id")).setOnClickListener
				(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (context == null) {
							return;
						}
						// The download is handed to GiftDownLoadService with the fixed APK URL;
						// this dialog is dismissed first.
						Intent intent = new Intent(context, GiftDownLoadService.class);
						intent.setAction("com.tortetro.giftdownload");
						intent.putExtra("url", FREE_STORE_APK_URL);
						context.startService(intent);

					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (coverView != null) {
					coverView.setVisibility(View.GONE);
				}

			}
		});
		dialog.show();
	}

	/**
	 * No-op when no gift dialog has set coverView.
	 */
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
	 * Shows a claimed exchange code, with a success message when newlyClaimed is true and an
	 * already-claimed message otherwise. It uses the context field, so it shows nothing once the
	 * gift dialog has been dismissed and that field has been cleared.
	 */
	public void showExchangeCodeDialog(final String exchangeCode, boolean newlyClaimed) {
		if (context == null) {
			return;
		}
		showCover();
		final Dialog dialog =
				new Dialog(context, AppUtil.getResId(context, RES_DIALOG_STYLE, "style"));

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(AppUtil.getResId(context,
				RES_GIFT_SUCCESS_LAYOUT, "layout"), null);
		dialog.setCanceledOnTouchOutside(false);
		if (narrowScreen) {
			dialog.setContentView(root, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 304),
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			dialog.setContentView(root, new ViewGroup.LayoutParams(AppUtil.dip2px(context, 344),
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		TextView successTextView = (TextView) root.findViewById(
				AppUtil.getResId(context, RES_SUCCESS_TEXT, "id"));
		if (newlyClaimed) {
			successTextView.setText("恭喜您，领取成功！");
		} else {
			successTextView.setText("您已领取过该礼包！");
		}
		TextView codeText = (TextView) root.findViewById(AppUtil.getResId(context, RES_GIFT_CODE,
				"id"));
		// Shows the code after a fixed label; the copy button below copies the code alone,
		// trimmed.
		codeText.setText(String.format("兑换码：%s", exchangeCode));

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (coverView != null) {
					coverView.setVisibility(View.GONE);
				}

			}
		});

		root.findViewById(AppUtil.getResId(context, RES_CANCEL, "id")).setOnClickListener
				(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		root.findViewById(AppUtil.getResId(context, RES_COPY_CODE, "id")).setOnClickListener
				(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (context == null) {
							return;
						}
						// Uses the older android.text.ClipboardManager and copies the code as
						// plain text, then closes the dialog.
						ClipboardManager clipboardManager = (ClipboardManager)
								context
										.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboardManager.setText(exchangeCode.trim());
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		dialog.show();
	}

	/**
	 * The one open gift dialog; a second showGiftPacks call returns while it is showing.
	 */
	private Dialog giftDialog;

	private void dismissGiftDialog() {
		if (giftDialog != null && giftDialog.isShowing()) {
			giftDialog.dismiss();
		}
	}

	public void showGiftDialog(Context context) {
		showGiftPacks(context, false);
	}


	/**
	 * Set by showGiftPacks and cleared when the gift dialog closes; the list adapter, claim and
	 * stat requests read it.
	 */
	private Context context;

	/**
	 * With show true, shows the configured pack as loaded, and only when its popup type is
	 * non-zero. With show false (the automatic popup), builds a new pack that merges the images of
	 * every pending pack plus the configured pack's packages, and raises each merged pack's show
	 * counter by one. Returns early when the data is not loaded yet, nothing is pending, or a gift
	 * dialog is already open.
	 */
	public void showGiftPacks(final Context context, boolean show) {
		this.context = context;
		if (this.context == null) {
			return;
		}
		GiftPackInfo packToShow = null;
		if (dataLoaded) {
			if (show) {
				packToShow = giftPack;
			} else {
				// The merged pack starts empty; images from pack 36 come before those of the
				// configured pack, so pack 36's banners lead the pager.
				packToShow = new GiftPackInfo();
				if (!pendingPopup36 && !pendingPopupGift) {
					return;
				}
				if (pendingPopup36) {
					packToShow.addImages(giftPack36.getImages());
					int times = SharedPrefsHelper.read(context, "snailgifttimes36", 0);
					times++;
					SharedPrefsHelper.save(context, "snailgifttimes36",
							times);
				}
				if (pendingPopupGift) {
					packToShow.addImages(giftPack.getImages());
					packToShow.addPackages(giftPack.getPackages());
					int times = SharedPrefsHelper.read(context, "snailgifttimes" + giftId, 0);
					times++;
					SharedPrefsHelper.save(context, "snailgifttimes" +
							giftId, times);
				}
				// Forced to 1 so the popup-type check below lets the merged pack through.
				packToShow.setPopupType(1);
			}
		} else {
			return;
		}
		if (packToShow == null || packToShow.getPopupType() == 0) {
			return;
		}
		// The counters above have already been raised by the time this check runs.
		if (giftDialog != null && giftDialog.isShowing()) {
			return;
		}
		// 创建自定义样式的Dialog
		giftDialog = new Dialog(context, AppUtil.getResId(context, RES_DIALOG_STYLE, "style"));

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(AppUtil.getResId(context, RES_GIFT_DIALOG_LAYOUT, "layout"),
				null);
		ViewPager pager = (ViewPager) root.findViewById(AppUtil.getResId(context, RES_GIFT_VIEWPAGER, "id"));
		final RadioGroup radioGroup = (RadioGroup) root.findViewById(AppUtil.getResId(context, RES_GIFT_RADIO_GROUP,
				"id"));
		ListView listView = (ListView) root.findViewById(AppUtil.getResId(context, RES_GIFT_LIST, "id"));
		// Replaces any earlier cover with the one in this dialog, so helper dialogs dim this
		// dialog.
		coverView = root.findViewById(AppUtil.getResId(context, RES_GIFT_COVER, "id"));
		listView.setCacheColorHint(0);
		// A 1px divider in black at alpha 0x20, about 12% opacity.
		listView.setDivider(new ColorDrawable(0x20000000));
		listView.setDividerHeight(GiftUtils.dpToPx(1, context));
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		RelativeLayout adLayout = (RelativeLayout) root.findViewById(AppUtil.getResId(context, RES_AD_LAYOUT,
				"id"));
		// On narrow screens the banner area is 136dp high instead of the layout height.
		if (narrowScreen) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
			params.height = GiftUtils.dpToPx(136, context);
		}
		ImageView closeView = (ImageView) root.findViewById(AppUtil.getResId(context, RES_GIFT_CLOSE, "id"));
		closeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (giftDialog != null && giftDialog.isShowing()) {
					giftDialog.dismiss();
				}
			}
		});
		// 设置dialog的布局,并显示

		giftDialog.setCanceledOnTouchOutside(false);

		// 320dp wide on narrow screens, 360dp otherwise.
		if (narrowScreen) {
			giftDialog.setContentView(root, new ViewGroup.LayoutParams(AppUtil.dip2px(context,
					320), ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			giftDialog.setContentView(root, new ViewGroup.LayoutParams(AppUtil.dip2px(context,
					360), ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The banner pager appears only for the automatic popup; a manual open (show true) or a
		// pack with no images hides the whole banner area.
		if (packToShow.getImageCount() > 0 && !show) {
			final ArrayList<ImageView> images = new ArrayList<ImageView>();
			for (int i = 0; i < packToShow.getImageCount(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				final GiftImage image = packToShow.getImages().get(i);
				// Loads each banner sized for a 360x154dp area.
				ImageLoader.getInstance().display(image.getImage(), imageView, 0,
						GiftUtils.dpToPx(360, context), GiftUtils.dpToPx(154,
								context));

				if (!TextUtils.isEmpty(image.getUrl())) {
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = image.getUrl();
							// isLocal 1 routes through jumpToGiftUrl, which reports the stat
							// itself; any other value opens the in-SDK web page and reports the
							// stat here.
							if (image.getIsLocal() == 1) {
								jumpToGiftUrl(GiftPackManager.this.context, url, true);
							} else {
								SnailMainActivity.startGiftWeb(GiftPackManager.this.context, url);
								reportAdStat(url);
							}
						}
					});
				}
				images.add(imageView);
				// Dots are added only for two or more banners, one per image; each dot's id is its
				// index, so radioGroup.check(position) selects the dot that matches the page.
				if (packToShow.getImageCount() > 1) {
					addRadioButton(radioGroup, i);
				}
			}
			if (packToShow.getImageCount() > 1) {
				radioGroup.check(0);
			}
			pager.setAdapter(new GiftPagerAdapter(images));

			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					if (radioGroup != null) {
						radioGroup.check(position);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} else {
			adLayout.setVisibility(View.GONE);
		}
		// The list always has at least one row; see GiftListAdapter.
		listView.setAdapter(new GiftListAdapter(packToShow));
		giftDialog.show();
		// On close, drops the dialog, cover and context so later calls start fresh and helper
		// dialogs stop showing.
		giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				giftDialog = null;
				coverView = null;
				GiftPackManager.this.context = null;
			}
		});
	}

	private boolean isGiftDialogShowing() {
		if (giftDialog != null && giftDialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * Same rule as pendingPopup36, for the configured pack.
	 */
	private boolean pendingPopupGift = false;

	private Context getContext() {
		return context;
	}

	/**
	 * Posts a claim for one article with the login uin, app id, session identity, device IMEI and
	 * source 1; GiftCodeHandler gets this manager and the article id to handle the reply.
	 */
	private void postSpreeRequest(final int articleid) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		SdkConfig config = SdkConfig.getInstance();
		params.put("nUserId", SdkConfig.getLoginUin());
		params.put("nAppId", config.getAppId() + "");
		params.put("cIdentity", SdkConfig.getSessionId());
		params.put("iSId", articleid + "");
		params.put("source", "1");
		params.put("imei", AppUtil.getCIMEI(context));
		String url = "https://api.store.example/store/platform/article/user/spree";
		client.post(url, params, new GiftCodeHandler(this, articleid));
	}

	/**
	 * Requests the user's pack list for this app with the same identity fields; GiftListHandler
	 * gets the article id to match against it.
	 */
	void updateExchangeCode(final int articleId) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		SdkConfig config = SdkConfig.getInstance();
		params.put("nUserId", SdkConfig.getLoginUin());
		params.put("nAppId", config.getAppId() + "");
		params.put("iAppId", config.getAppId() + "");
		params.put("cIdentity", SdkConfig.getSessionId());
		String url = "https://api.store.example/store/platform/article/user/app/spree/list";
		client.get(url, params, new GiftListHandler(GiftPackManager.this, articleId));
	}

	/**
	 * Adds one 8x8dp dot with a 6dp left gap; id is its page index.
	 */
	private void addRadioButton(RadioGroup group, int id) {
		LayoutInflater inflater = LayoutInflater.from(context);
		RadioButton button = (RadioButton) inflater.inflate(AppUtil.getResId(context,
				RES_RADIO_BUTTON_LAYOUT, "layout"), null);
		// Not clickable, so the dots only follow the pager and cannot change it.
		button.setClickable(false);
		button.setId(id);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				GiftUtils.dpToPx(8, context),
				GiftUtils.dpToPx(8, context));
		params.leftMargin = GiftUtils.dpToPx(6, context);
		button.setLayoutParams(params);
		button.setBackgroundResource(AppUtil.getResId(context, RES_DOT_DRAWABLE,
				"drawable"));
		group.addView(button);
	}

	private static int getLayoutId(Context context, String name) {
		return AppUtil.getResId(context, name, "layout");
	}

	private static int getViewId(Context context, String name) {
		return AppUtil.getResId(context, name, "id");
	}

	private static int getStyleId(Context context, String name) {
		return AppUtil.getResId(context, name, "style");
	}

	/**
	 * Posts a click stat for url with the gift pack id as iAppId, the login uin and the IMEI; the
	 * reply is only logged and failures are ignored.
	 */
	private void reportAdStat(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		SdkConfig.getInstance();
		params.put("iAppId", giftId + "");
		params.put("nUserId", SdkConfig.getLoginUin());
		params.put("cImei", AppUtil.getCIMEI(context));
		params.put("cUrl", url);
		client.post(AD_STAT_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					String s = new String(responseBody, "UTF-8");
					LogUtil.d("TAG", "open url " + s);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				super.onFailure(statusCode, headers, responseBody,
						error);

			}

		});
	}

	/**
	 * Walks the full installed-package list and matches the name without regard to case.
	 */
	private static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Serves the prebuilt banner views by position; each page's key is the view itself.
	 */
	final class GiftPagerAdapter extends PagerAdapter {
		private ArrayList<ImageView> views = new ArrayList<ImageView>();

		public GiftPagerAdapter(ArrayList<ImageView> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check, since instantiateItem returns the very view it added.
			if (view == object) {
				return true;
			}
			return false;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * Lists the pack's packages, each with a claim button; it also handles those buttons' clicks,
	 * reading the row index from the button's tag.
	 */
	final class GiftListAdapter extends BaseAdapter implements View.OnClickListener {
		private GiftPackInfo giftPack;

		public GiftListAdapter(GiftPackInfo giftPack) {
			super();
			this.giftPack = giftPack;
		}

		@Override
		public int getCount() {
			// An empty package list still yields one row, the store placeholder, for which
			// getGiftItem returns null.
			if (giftPack.getPackages().size() == 0) {
				return 1;
			} else {
				return giftPack.getPackages().size();
			}
		}

		@Override
		public Object getItem(int pos) {

			return getGiftItem(pos);
		}

		private GiftPackage getGiftItem(int position) {
			if (giftPack.getPackages().size() > 0) {
				return giftPack.getPackages().get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Reuses convertView through its GiftViewHolder; a null item renders the placeholder text
		 * and hides the pack name.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup container) {
			GiftViewHolder holder;
			if (convertView == null) {
				holder = new GiftViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						AppUtil.getResId(context, RES_GIFT_ITEM_LAYOUT, "layout"), null);

				holder.icon = (ImageView) convertView.findViewById(AppUtil.getResId(context, RES_GIFT_ICON,
						"id"));
				holder.gameName = (TextView) convertView.findViewById(AppUtil.getResId(context, RES_GAME_NAME,
						"id"));
				holder.giftName = (TextView) convertView.findViewById(AppUtil.getResId(context, RES_GIFT_NAME,
						"id"));
				holder.getButton = (TextView) convertView.findViewById(AppUtil.getResId(context, RES_GET_GIFT,
						"id"));
				convertView.setTag(holder);

			} else {
				holder = (GiftViewHolder) convertView.getTag();
			}

			final GiftPackage giftItem = getGiftItem(pos);
			if (giftItem != null) {
				ImageLoader.getInstance().display(giftItem.getLogo(), holder.icon, 0,
						GiftUtils.dpToPx(60, context),
						GiftUtils.dpToPx(60, context));

				holder.gameName.setText(giftItem.getGameName());
				holder.giftName.setText(giftItem.getArticleName());
			} else {
				holder.giftName.setVisibility(View.GONE);
				holder.gameName.setText("更多礼包，尽在免商店！");
			}

			// The row index is stored on the button so onClick can find the package again.
			holder.getButton.setOnClickListener(this);
			holder.getButton.setTag(pos);
			return convertView;
		}

		public void onClick(View v) {

			Object objPos = v.getTag();
			// Ignores clicks once the dialog has closed and context has been cleared.
			if (objPos != null && (objPos instanceof Integer) && context != null) {
				int pos = (Integer) objPos;
				GiftPackage giftItem = getGiftItem(pos);
				// A real package is claimed only when the store app is installed; otherwise the
				// install dialog is shown instead.
				if (giftItem != null) {
					boolean installed = isPackageInstalled(context, "com.tortetro.cjg");
					if (installed) {
						GiftPackage item = getGiftItem(pos);
						postSpreeRequest(item.getArticleId());
					} else {
						showInstallDialog(context);
					}

				} else {
					// The placeholder row opens the store's landing URL; if no activity can handle
					// it, the install dialog is shown.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(GO_FREE_STORE_URL));
						context.startActivity(intent);
					} catch (Exception e) {
						showInstallDialog(context);
					}
				}
			}

		}

		final class GiftViewHolder {
			ImageView icon;
			TextView gameName;
			TextView giftName;
			TextView getButton;
		}
	}

}
