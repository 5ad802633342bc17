/*
 * Shows a red-packet dialog that cannot be cancelled by back press or outside touch, with a bitmap
 * scaled to the screen, an HTML description, and cancel and share buttons. The constructor sizes
 * the window from the display and the bitmap's aspect ratio, inflates a layout looked up by name,
 * and wires the buttons to listeners that read the package-visible shareUrl, activity and
 * shareInfo fields. Every dismissal, from either button, shows the platform float view again.
 */
package com.tortetro.mobilesdk.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.share.ShareInfo;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.sdkcore.util.AppUtil;

/**
 * 抢红包弹窗
 */
public final class ShareRedDialog extends Dialog {
    /**
     * Looked up as the name of the dialog's style resource in the constructor.
     */
    private static final String TAG = "SnailShareRedDialog";
    private Bitmap shareBitmap;
    /**
     * Package-visible so the share button listener can read the URL, activity and share info
     * directly.
     */
    String shareUrl;
    Activity activity;
    ShareInfo shareInfo;
    private String descHtml;

    /**
     * The bitmap must be non-null, because its width and height set the window size.
     */
    public ShareRedDialog(Activity activity, Bitmap bitmap, String url, ShareInfo shareInfo, String desc) {
        super(activity, AppUtil.getResId(activity, TAG, "style"));
        // With cancelling off, the dialog closes only through its buttons, so the dismiss listener
        // always follows a button press.
        setCancelable(false);
        this.activity = activity;
        this.shareBitmap = bitmap;
        this.shareUrl = url;
        this.shareInfo = shareInfo;
        this.descHtml = desc;

        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        float w, h;
        Point point = new Point();
        d.getSize(point);
        // In landscape the height is 80% of the screen and the width follows the bitmap ratio; for
        // example, on 1920x1080 with a 600x800 bitmap, h=864 and w=648. In portrait on 1080x1920,
        // w=972 and h=1296.
        if (point.x > point.y) {
            h = point.y * .8f;      //横屏情况下
            w = h * bitmap.getWidth() / bitmap.getHeight();
        } else {
            w = point.x * .9f;      //竖屏
            h = w * bitmap.getHeight() / bitmap.getWidth();
        }
        p.width = (int)w;
        p.height = (int)h;
        getWindow().setAttributes(p);

        // The content must be set before any findViewByResName call, or the lookups find no views.
        setContentView(AppUtil.getLayoutResId(activity, "snail_dialog_sharered"));

        ImageView imgBg;
        TextView textDesc;
        Button btnCancel;
        Button btnShare;
        imgBg =  (ImageView) findViewByResName("img_bg");
        imgBg.setImageBitmap(shareBitmap);
        textDesc = (TextView) findViewByResName("text_desc");
        // The description is parsed as HTML, so markup in desc is rendered rather than shown as
        // text.
        textDesc.setText(Html.fromHtml(descHtml));
        btnCancel = (Button) findViewByResName("btn_cancel");
        btnCancel.setOnClickListener(new RedDialogCancelListener(ShareRedDialog.this));
        btnShare = (Button) findViewByResName("btn_share");
        btnShare.setOnClickListener(new RedDialogShareListener(ShareRedDialog.this));

        // Re-shows the float view after any dismiss, whether from the cancel or the share button.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //在dismiss之后才去调用显示浮窗
                SnailCommplatform.getInstance().showFloatView(true);
            }
        });
    }

    /**
     * Resolves a view id from its resource name at runtime, then finds that view in the dialog's
     * content.
     */
    private View findViewByResName(final String resName) {
        return findViewById(AppUtil.getResId(getContext(), resName, "id"));
    }

    /**
     * Binds the same views and listeners as the constructor, and needs setContentView to have run
     * first.
     */
    private void bindViews() {
        ImageView imgBg;
        TextView textDesc;
        Button btnCancel;
        Button btnShare;
        imgBg =  (ImageView) findViewByResName("img_bg");
        imgBg.setImageBitmap(shareBitmap);
        textDesc = (TextView) findViewByResName("text_desc");
        textDesc.setText(Html.fromHtml(descHtml));
        btnCancel = (Button) findViewByResName("btn_cancel");
        btnCancel.setOnClickListener(new RedDialogCancelListener(ShareRedDialog.this));
        btnShare = (Button) findViewByResName("btn_share");
        btnShare.setOnClickListener(new RedDialogShareListener(ShareRedDialog.this));
    }
}
