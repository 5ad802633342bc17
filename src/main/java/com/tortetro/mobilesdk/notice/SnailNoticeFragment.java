/*
 * Shows the announcement list as an expandable list, with one group per notice and a single child
 * holding its body. onActivityCreated wires the back button and asks the server for the notice
 * list. When that callback arrives, loadNotices reads the notices held by NoticeManager and
 * installs the adapter and an ExpandGroupListener, or shows the empty layout instead. The inner
 * adapter binds titles, read state and HTML bodies, and drives claim and copy buttons that change
 * a notice's award state and then rebind the list. The adapter and the listener share the notices
 * list and expandList, which are set only once loaded data is found.
 */
package com.tortetro.mobilesdk.notice;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.aas.ui.SnailFragment;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.DebugLog;
import com.tortetro.sdkcore.util.LogUtil;

import java.util.List;

/**
 * 公告
 */
public class SnailNoticeFragment extends SnailFragment {

    private static final String TAG = "SnailNoticeFragment";
    /**
     * Package-visible so ExpandGroupListener can collapse groups on it; it stays null until
     * loadNotices finds data.
     */
    ExpandableListView expandList;
    private ProgressBar progressBar;
    /**
     * List returned by NoticeManager in loadNotices; group positions index straight into it, so
     * every adapter method assumes it is non-null.
     */
    private List<NoticeItem> notices;
    private String TYPE;
    private String TITLE;
    private String DATE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("TAG", "SnailNoticeFragment onCreateView");
        return inflater.inflate(AppUtil.getLayoutResId(getActivity(), "snail_notice_fragment"), container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d("TAG", "SnailNoticeFragment onActivityCreated");
        FragmentActivity acty = getActivity();
        View back_Btn = acty.findViewById(AppUtil.getResId(acty, "back_btn", "id"));
        // The back button does not close the screen directly; it goes through onSetup, so the
        // finish waits for the announcement-count request.
        back_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSetup();
            }
        });

        progressBar = (ProgressBar) findViewByName("progressbar");
        // The result code is ignored; the callback only checks that the screen is still alive and
        // then reads whatever NoticeManager holds.
        GameSdkServerUtil.getNoticeList(new SnailOrdinaryListener() {

            @Override
            public void result(int result) {
                // Skips all view work if the fragment was detached or the host activity began
                // finishing before the server answered.
                if (getActivity() == null || mainActivity.isFinishing()) {
                    return;
                }
                loadNotices();

            }

        });
    }

    @Override
    protected final void onSetup() {
        super.onSetup();
        GameSdkServerUtil.getAnnouncementNum(new SnailOrdinaryListener() {

            @Override
            public void result(int result) {
                SdkConfig.getInstance().setAnnouncementNum(result);
                SnailCommplatform.getInstance().showFloatView(true);
                mainActivity.finish();
            }
        });
    }

    private void loadNotices() {
        // Chooses between the list and the empty layout; the progress bar is hidden in both
        // branches.
        if (NoticeManager.getInstance().hasData() == true) {
            notices = NoticeManager.getInstance().getNotices();
            expandList = (ExpandableListView) findViewByName("snail_expand_list");
            progressBar.setVisibility(View.GONE);
            expandList.setVisibility(View.VISIBLE);
            NoticeExpandableAdapter expandAdapter = new NoticeExpandableAdapter();
            expandList.setAdapter(expandAdapter);
            // The indicator ImageView in each group row takes the place of the default icon.
            expandList.setGroupIndicator(null);// 取消左边默认图标
            // The listener reads fragment.expandList, which is assigned a few lines above, and
            // loops over this adapter's group count.
            expandList.setOnGroupExpandListener(new ExpandGroupListener(this, expandAdapter));
        } else {
            View emptyLayout = findViewByName("notice_empty_layout");
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Adapter with one group per notice and exactly one child per group. Group rows show the
     * title, date and read state. Child rows show the body, the valid time and a tip, plus a claim
     * or copy button for typed articles.
     */
    final class NoticeExpandableAdapter extends BaseExpandableListAdapter {
        private byte normalChildType;
        private byte selectChildType;

        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * An empty article type gives 1; any other value, including "1", "2" or null (since
         * "".equals(null) is false), gives 2.
         */
        private byte getChildType(String articleType) {
            byte type = 1;
            if ("".equals(articleType)) {
                type = 1;
            } else {
                type = 2;
            }
            return type;
        }

        /**
         * Uses the same split as getChildType: an empty type gets the plain layout, and every
         * other type gets the select layout used for claimable articles.
         */
        private String getChildXmlName(String articleType) {
            String childName = null;
            if ("".equals(articleType)) {
                DebugLog.d(TAG, "getXmlName ======== Normal");
                childName = "snail_notice_expandchild_item";
            } else {
                DebugLog.d(TAG, "getXmlName ======== quan");
                childName = "snail_notice_expandchild_select_item";
            }
            return childName;
        }

        /**
         * Inflates with a null parent, so the XML root's layout params are not applied; only the
         * padding set here shapes the row. Landscape uses 21dp on the sides and portrait uses
         * 10dp, with 10dp top and bottom in both.
         */
        private View inflateChildView(String articleType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    "layout_inflater");
            FragmentActivity acty = getActivity();
            View convertView = inflater.inflate(AppUtil.getLayoutResId(acty, getChildXmlName(articleType)), null);
            if (SdkConfig.getInstance().isLandscape()) {
                convertView.setPadding(dpToPx(21), dpToPx(10), dpToPx(21), dpToPx(10));
            } else {
                convertView.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
            }
            // The holder caches the four view lookups and is stored as the view's tag, so
            // getChildView can read it back when a row is recycled.
            ChildViewHolder hodler = new ChildViewHolder();
            hodler.contentView = (TextView) findChildViewByName(convertView, "notice_text");
            hodler.validDateView = (TextView) findChildViewByName(convertView, "date");
            hodler.useTipView = (TextView) findChildViewByName(convertView, "useTip");

            hodler.getButton = (Button) findChildViewByName(convertView, "btn_get");
            convertView.setTag(hodler);
            return convertView;
        }

        /**
         * Parses the notice body as HTML, then lays a NoticeLinkSpan over each URLSpan's exact
         * range with the same flags. The original URLSpans stay in the returned builder.
         */
        private CharSequence linkifyHtml(String html) {
            Spanned text = Html.fromHtml(html);
            URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);
            SpannableStringBuilder buffer = new SpannableStringBuilder(text);

            for (URLSpan span : currentSpans) {
                int end = buffer.getSpanEnd(span);
                int start = buffer.getSpanStart(span);
                int flags = buffer.getSpanFlags(span);
                buffer.setSpan(new NoticeLinkSpan(this, span), start, end, flags);
            }
            return buffer;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Each group has one child, so childPosition is always 0, and the notice is picked by
            // groupPosition alone.
            NoticeItem notice = notices.get(groupPosition);
            if (convertView == null) {
                convertView = inflateChildView(notice.getArticleType());
            } else {
                ChildViewHolder hodler = (ChildViewHolder) convertView.getTag();
                byte childType = getChildType(notice.getArticleType());
                // A recycled view is replaced by a freshly inflated one whenever its holder's type
                // byte differs from getChildType's result for this notice.
                if (hodler.type != childType) {
                    convertView = inflateChildView(notice.getArticleType());
                }
            }
            ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
            String text = notice.getContent();

            CharSequence noticeDetail = linkifyHtml(text);
            // Because the mask is set before setText, TextView runs Linkify on the text. Per its
            // documentation, Linkify drops existing URLSpans and adds its own for detected web,
            // email, phone and map text. The NoticeLinkSpan overlays are not URLSpans, so they
            // remain.
            holder.contentView.setAutoLinkMask(Linkify.ALL);
            holder.contentView.setText(noticeDetail);
            // Without LinkMovementMethod, taps on the text would not reach ClickableSpan.onClick
            // and every link would be inert.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // Puts the effect time after a "valid time" label.
            holder.validDateView.setText(String.format("有效时间：%s", notice.getEffectTime()));
            // Plain notice: the tip line shows the signature, or a default operations-team label
            // when the signature is null or empty.
            if ("".equals(notice.getArticleType())) {
                if (TextUtils.isEmpty(notice.getSignature())) {
                    holder.useTipView.setText("运营小组");
                } else {
                    holder.useTipView.setText(notice.getSignature());
                }
            } else if ("1".equals(notice.getArticleType())) {
                // Type "1": the tip says to choose the reward when paying in the game. A claimed
                // notice shows "claimed" and disables the button. Recycled rows may arrive in
                // either enabled state, so both branches set it explicitly.
                holder.useTipView.setText("使用方式：领取后返回游戏支付时选择即可");
                if (notice.isAward()) {
                    holder.getButton.setText("已领取");
                    if (holder.getButton.isEnabled()) {
                        holder.getButton.setEnabled(false);
                    }
                } else {
                    if (!holder.getButton.isEnabled()) {
                        holder.getButton.setEnabled(true);
                    }

                    holder.getButton.setText("领取");
                    // A new listener is bound on every bind, so a recycled button always acts on
                    // the notice currently shown.
                    holder.getButton.setOnClickListener(new AwardClaimListener(notice));
                }
            } else if ("2".equals(notice.getArticleType())) {
                // Type "2": the button is always enabled. Once claimed, it copies the stored key;
                // before that, it claims.
                if (!holder.getButton.isEnabled()) {
                    holder.getButton.setEnabled(true);
                }
                if (notice.isAward()) {
                    // Shows the redeem key that AwardClaimListener stored after a successful
                    // claim.
                    holder.useTipView.setText(String.format("复制密钥：%s", notice.getCdkey()));
                    holder.getButton.setText("复制");
                    holder.getButton.setOnClickListener(new CdKeyCopyListener(notice.getCdkey()));
                } else {
                    holder.useTipView.setText("使用方式：领取后返回游戏输入兑换码即可");
                    holder.getButton.setText("领取");
                    holder.getButton.setOnClickListener(new AwardClaimListener(notice));
                }
            }
            return convertView;
        }

        /**
         * Each notice has exactly one child row holding its body.
         */
        public int getChildrenCount(int groupPosition) {

            return 1;
        }

        public Object getGroup(int groupPosition) {
            return null;
        }

        public int getGroupCount() {
            // Throws if notices is null, which is why the adapter is only created after
            // loadNotices finds data.
            return notices.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);

        }

        /**
         * Reuses the row's GroupViewHolder when a convertView is recycled; a new row gets 15dp of
         * top and bottom padding.
         */
        @SuppressLint("NewApi")
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            GroupViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        "layout_inflater");
                convertView = inflater.inflate(
                        AppUtil.getLayoutResId(getActivity(), "snail_notice_expandmain_item"), null);
                convertView.setPadding(0, dpToPx(15), 0, dpToPx(15));
                holder = new GroupViewHolder();
                holder.titleView = (TextView) findChildViewByName(convertView, "title");
                holder.dateView = (TextView) findChildViewByName(convertView, "date");
                holder.indicatorView = (ImageView) findChildViewByName(convertView,
                        "indicator");
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // Expanding a group also marks it read. The detail request goes out only while isRead
            // is false, so repeated binds of an open group send it once per notice.
            if (isExpanded) {
                holder.indicatorView.setBackgroundResource(getDrawableIdByName("snail_expandindicator_expand"));
                LogUtil.d(TAG, "currnt" + groupPosition + " is " + notices.get(groupPosition).isRead());
                if (!notices.get(groupPosition).isRead()) {
                    GameSdkServerUtil.getAnnouncementDetail(notices.get(groupPosition).getAnnouncementId());
                    notices.get(groupPosition).setRead(true);
                }

            } else {
                holder.indicatorView.setBackgroundResource(getDrawableIdByName("snail_expandindicator_normal"));
            }

            int color;
            if (notices.get(groupPosition).isRead()) {
                color = Color.parseColor("#c6c6c6");
            } else {
                color = Color.parseColor("#ff8c10");
            }
            PaintDrawable paintDrawable = new PaintDrawable(color);
            paintDrawable.setCornerRadius(90);
            holder.dateView.setText(notices.get(groupPosition).getSignTime());
            // Read titles are gray and unread ones black. Because the expanded branch above has
            // just set isRead, the first bind of a newly opened notice already draws it gray.
            if (notices.get(groupPosition).isRead()) {
                holder.titleView.setTextColor(Color.GRAY);
            } else {
                holder.titleView.setTextColor(Color.BLACK);
            }
            holder.titleView.setText(notices.get(groupPosition).getTitle());
            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Child rows cannot be selected; their buttons and text links handle their own clicks.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Lets NoticeLinkSpan reach the outer fragment and its host activity.
         */
        final SnailNoticeFragment getFragment() {
            return SnailNoticeFragment.this;
        }

        /**
         * Views cached for one child row; type is compared against getChildType in getChildView.
         */
        final class ChildViewHolder {
            TextView contentView;
            TextView validDateView;
            Button getButton;
            TextView useTipView;
            byte type;
        }

        final class CdKeyCopyListener implements View.OnClickListener {
            private String cdKey;

            CdKeyCopyListener(String cdKey) {
                this.cdKey = cdKey;
            }

            @Override
            public void onClick(View v) {
                // Above API level 11 the key goes through the content ClipboardManager as a
                // plain-text ClipData; otherwise the legacy text ClipboardManager is used.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipboardManager cm = (ClipboardManager) getFragment().getActivity()
                            .getSystemService("clipboard");
                    cm.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", cdKey));
                } else {
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) getFragment().getActivity()
                            .getSystemService("clipboard");
                    cm.setText(cdKey);
                }
                // The "copied" toast is shown after either clipboard branch.
                AppUtil.showToast("复制成功");
                DebugLog.d(TAG, "=========================CDKEY COPY");
            }
        }

        final class GroupViewHolder {
            TextView titleView;
            TextView dateView;
            ImageView indicatorView;
        }

        /**
         * Claims the reward for one notice and updates that notice in place when the server
         * succeeds.
         */
        final class AwardClaimListener implements View.OnClickListener {
            NoticeItem notice;

            public AwardClaimListener(NoticeItem notice) {
                this.notice = notice;
            }

            @Override
            public void onClick(View v) {
                // The request is keyed by announcement id. A failed claim leaves the notice
                // unchanged, so the button stays in its claim state.
                new NoticeAwardRequest().requestAward(notice.getAnnouncementId(), new NoticeAwardListener() {

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(String cdKey) {
                        notice.setAward(true);
                        // A key is stored only for type "2" notices and only when non-empty. For
                        // example, type "1" keeps no key and just flips to "claimed".
                        if (!TextUtils.isEmpty(cdKey) && "2".equals(notice.getArticleType())) {
                            notice.setCdkey(cdKey);
                        }
                        // Rebinds every visible row, so the claimed state, key text and button
                        // change show at once.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }


}
