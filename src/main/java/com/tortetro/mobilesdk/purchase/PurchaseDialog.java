/*
 * Shows a modal purchase confirmation dialog sized to the screen, with the voucher groups from the
 * VoucherManager singleton in an expandable list so the user can pick payment options before
 * buying. Group and child clicks change selection flags held by the groups and their vouchers,
 * then the list is redrawn and the buy button's label recomputed. The buy button hands off to an
 * SMS-code dialog, to a direct purchase call with the selected voucher ids, or, when recharging
 * and the manager reports a sufficient amount, to a payment screen. A separate button asks the
 * server to copy the order, and cancel dismisses the dialog and reports a cancelled payment.
 */
package com.tortetro.mobilesdk.purchase;

import static com.tortetro.sdkcore.util.AppUtil.getLayoutResId;
import static com.tortetro.sdkcore.util.AppUtil.getResId;
import static com.tortetro.sdkcore.util.AppUtil.showToast;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.aas.logic.CoolPlayServerUtil;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.OrderInfo;
import com.tortetro.sdkcore.entry.SdkConfig;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedReader;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.NetworkUtil;
import com.tortetro.sdkcore.util.AppUtil;
import com.tortetro.sdkcore.util.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared by its inner adapter and listeners, each of which keeps its own owner
 * reference to this dialog and reads or changes these fields through it.
 */
public final class PurchaseDialog extends Dialog {

	private String TAG = "TAG";
	private Button buyButton;
	ImageButton copyOrderButton;
	OrderInfo productInfo;

	ExpandableListView ticketList;
	/**
	 * Filled by the TicketAdapter constructor from voucherManager.getVouchers(); the adapter,
	 * every listener and the helper methods index into this same list, so it must exist before any
	 * of them runs.
	 */
	List<PurchaseOptionGroup> groups;

	boolean isRecharge;
	Activity activity;
	/**
	 * The order price truncated to int, used only for the confirmation text; the other paths read
	 * and cast the price from productInfo again.
	 */
	private int productPrice;

	VoucherManager voucherManager;
	TicketAdapter adapter;




	/**
	 * The window size is applied before setContentView, and the fields are assigned before
	 * initViews because initViews reads productInfo, activity and voucherManager.
	 */
	public PurchaseDialog(Activity activity, OrderInfo productInfo, boolean isRecharge) {
		super(activity, getResId(activity, "SnailBuyActivity", "style"));
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeigh = size.y;

        // Landscape gets 60% of the width and 83% of the height, portrait 90% and 50%; for example
        // a 1920x1080 display gives 1152 by 896 (1080 × 0.83 = 896.4, truncated).
        if (screenWidth > screenHeigh) {
            lp.width = (int) (screenWidth * 0.6F); // 设置宽度
            lp.height = (int) (screenHeigh * 0.83F); // 设置高度
        } else {
            lp.width = (int) (screenWidth * 0.9F); // 设置宽度
            lp.height = (int) (screenHeigh * 0.5F); // 设置高度
        }

		LogUtil.d(TAG, "DialogSnailTicket width is " + lp.width + "height is " + lp.height);
		getWindow().setAttributes(lp);

		setContentView(getLayoutResId(activity, "snail_buy_dialog"));

		this.activity = activity;
		this.productInfo = productInfo;
		this.isRecharge = isRecharge;
		this.voucherManager = VoucherManager.getInstance();

		initViews();

	}

	/**
	 * Init Views
	 */
	private void initViews(){
		// Back presses cannot close the dialog, so it closes only through the buy, cancel and
		// recharge paths below.
		setCancelable(false);
		copyOrderButton = (ImageButton) findViewById(getResId(getContext(), "copy_order", "id"));
		// The copy-order button may be absent from the layout; in that case no listener is set and
		// CopyOrderClickListener is never created.
		if (copyOrderButton!=null){
			copyOrderButton.setOnClickListener(new CopyOrderClickListener(this));
		}
		buyButton = (Button) findViewById(getResId(getContext(), "buy_buy", "id"));

		productPrice = (int)productInfo.getProductPrice();
		TextView tipView = (TextView) findViewById(getResId(getContext(), "buy_tip", "id"));
		tipView.setText(String.format("您确定花费%s兔兔币来购买此商品?", productPrice));


		ticketList = (ExpandableListView) findViewById(getResId(getContext(), "snail_ticket_list", "id"));
		adapter = new TicketAdapter();
		// Creating the adapter loads groups, so this has to come before any listener that reads
		// owner.groups can fire.
		ticketList.setAdapter(adapter);
		ticketList.setGroupIndicator(null);
		// A cache colour hint of 0 makes the list's scroll cache transparent.
		ticketList.setCacheColorHint(0);
		ticketList.setOnGroupClickListener(new GroupClickListener(this));
		ticketList.setOnChildClickListener(new ChildClickListener(this));

		// Expansion events go to syncGroupExpansion, which forces each non-value-code group's
		// expanded state back to its selection state.
		ticketList.setOnGroupExpandListener(new GroupExpandListener(this));
		buyButton.setOnClickListener(new BuyClickListener(this));

		Button cancelButton = (Button) findViewById(getResId(activity, "buy_cancel", "id"));
		cancelButton.setOnClickListener(new CancelClickListener(this));

		// Run once so that a recharge opened with an already sufficient amount shows the recharge
		// label from the start; for a plain purchase the layout's text is left unchanged.
		refreshBuyButton();

	}



	/**
	 * ExpandableListView的adapter.
	 */
	public final class TicketAdapter extends BaseExpandableListAdapter {

		private PurchaseDialog owner;

		/**
		 * Loads the group list into the dialog at construction; later changes to selection flags
		 * appear only after notifyDataSetChanged.
		 */
		public TicketAdapter() {
			owner = PurchaseDialog.this;
			owner.groups = owner.voucherManager.getVouchers();
		}

		@Override
		public int getGroupCount() {
			return owner.groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group's children are its options; getChildView casts each one to Voucher, so
			// options must be Voucher objects.
			return owner.groups.get(groupPosition).getOptionCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return owner.groups.get(groupPosition);
		}

		private String getGroupTitle(int groupPosition) {
			return owner.groups.get(groupPosition).getLabel();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return owner.groups.get(groupPosition).getOption(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are just positions and are declared unstable, so the list cannot follow an item
		 * across data changes.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder tag; the checkbox tag
			// records the position only when the row is created, so a recycled row keeps its first
			// position there.
			if (convertView == null) {
				holder =owner.new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(owner.activity);
				int ticketLayout = getLayoutResId(owner.activity, "snail_ticket_item");
				convertView = inflater.inflate(ticketLayout, null);
				holder.checkBox = (CheckBox) convertView.findViewById(getResId(owner.activity, "coupon_checkbox", "id"));
				holder.checkBox.setTag(groupPosition);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PurchaseOptionGroup group = owner.groups.get(groupPosition);

			String groupType = group.getFirstType();
			CheckBox cb = holder.checkBox;
			cb.setChecked(group.isSelected());
			String label = group.getLabel();
			// Types "2" and "3" show only the label; any other type also shows the first option's
			// balance, plus an SMS note when the first option needs it, e.g. label X with balance
			// 50 gives 使用X(余额:50元).
			if ("2".equals(groupType) || "3".equals(groupType)) {
				cb.setText(String.format("使用%s", label));
			} else {
				String balance = group.getFirstBalance();
				String tmpl = group.isFirstSmsRequired() ? "使用%s(余额:%s元,需短信验证)" : "使用%s(余额:%s元)";
				cb.setText(String.format(tmpl, label, balance));
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = owner.new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(owner.activity);
				int couponItemLayout = getLayoutResId(owner.activity, "snail_coupon_item");
				convertView = inflater.inflate(couponItemLayout, null);
				holder.checkBox = (CheckBox) convertView.findViewById(getResId(owner.activity, "coupon_checkbox", "id"));
				holder.checkBox.setTag(childPosition);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Voucher voucher = (Voucher) getChild(groupPosition, childPosition);
			String voucherName = voucher.getVoucherName();
			CheckBox checkBox = holder.checkBox;
			checkBox.setText(voucherName);
			// The checked state is applied on every bind, since a recycled row would otherwise
			// show the previous voucher's state.
			checkBox.setChecked(voucher.isSelected());
			return convertView;
		}

	}

	/**
	 * TicketItem Holder 保存复用控件
	 */
	final class ViewHolder {
		CheckBox checkBox;
	}



	///////////////////////////  Event Listener Class ///////////////////////////////

	/**
	 * 点击Group时切换选中状态，展开状态由@link#OnGroupExpandListener 同步
	 */
	final class GroupClickListener implements ExpandableListView.OnGroupClickListener {

		private PurchaseDialog owner;

		GroupClickListener(PurchaseDialog owner) {
			this.owner = owner;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			LogUtil.d(TAG, "setOnGroupClickListener" + groupPosition);
			PurchaseOptionGroup group =owner.groups.get(groupPosition);
			group.applySelection(!group.isSelected());
			if (group.isSelected()) {
				owner.deselectOthers(group.getFirstType());
				owner.adapter.notifyDataSetChanged();
			}

			owner.refreshBuyButton();
			return false;
		}

	}

	/**
	 * 如果组内有多个条目，子条目单选项选中
	 */
	final class ChildClickListener implements ExpandableListView.OnChildClickListener {
		private PurchaseDialog owner;

		ChildClickListener(PurchaseDialog owner) {
			this.owner = owner;
		}
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			LogUtil.d(TAG, "setOnChildClickListener" + groupPosition + " : " + childPosition);
			owner.updateSelection(groupPosition, childPosition);
			owner.refreshBuyButton();
			return false;
		}
	}

	final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		private PurchaseDialog owner;

		GroupExpandListener(PurchaseDialog owner) {
			this.owner = owner;
		}

		@Override
		public void onGroupExpand(int groupPosition) {
			// Any expand resyncs all groups, so a group that is not a value code and is expanded
			// while unselected is collapsed again.
			owner.syncGroupExpansion();
		}
	}

	/**
	 * 确认按钮事件
	 */
	final class BuyClickListener implements View.OnClickListener {

		private PurchaseDialog owner;

		BuyClickListener(PurchaseDialog owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			if (owner.isRecharge) {
				if (owner.voucherManager.isAmountSufficient((int)owner.productInfo.getProductPrice())) {
					owner.dismiss();
					GameSdkServerUtil.openPaymentWithOrder(owner.activity, "", 0);
				} else {
					owner.onBuyClick();
				}
			} else {
				owner.onBuyClick();
			}
		}
	}

	/**
	 * 复制订单事件
	 */
	final class CopyOrderClickListener implements View.OnClickListener {

		final PurchaseDialog owner;

		CopyOrderClickListener(PurchaseDialog owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
            owner.copyOrderButton.setEnabled(false);
			CoolPlayServerUtil util  = CoolPlayServerUtil.getInstance();
			try {
				util.checkOrder((int)owner.productInfo.getProductPrice(), owner.productInfo.getSerial(), owner.buildOrderJson(), new CoolPlayServerUtil.CopyOrderListener() {
					@Override
					public void result(final int errorCode) {
						switch (errorCode) {
							case 0:
								owner.copyOrderButton.setEnabled(false);
								showToast("您的订单已复制！");
								break;

							case -1:
								owner.copyOrderButton.setEnabled(true);
								showToast("当前订单不在活动范围内！");
								break;
							case -2:
								owner.copyOrderButton.setEnabled(true);
								showToast("无法连接服务器");
								break;
							case -3:
								owner.copyOrderButton.setEnabled(true);
								showToast("没有优惠！");
								break;

							default:
								owner.copyOrderButton.setEnabled(true);
								showToast("Server ErrorCode：" + errorCode);
								break;
						}

					}
				});

			} catch (JSONException e) {
				// A JSON failure while building the order body is logged and reported to the user
				// as no discount.
				LogUtil.e(TAG, e.getMessage(), e);
                showToast("没有优惠！");
			}
		}
	}

	/**
	 * 取消按钮事件
	 */
	final class CancelClickListener implements View.OnClickListener {

		private PurchaseDialog owner;

		CancelClickListener(PurchaseDialog owner) {
			this.owner = owner;
		}
		@Override
		public void onClick(View v) {
			// Dismisses first, then reports a cancel result through ProcessListenerHolder to end
			// the pay process.
			owner.dismiss();
			ProcessListenerHolder.finishPayProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_PAY_CANCEL);
		}
	}


///////////////////////////////// [End] Event Listener Class //////////////////////////////










/////////////////////////////////// Component Function ////////////////////////////////////////////

	/**
	 * 同步Group展开状态
	 */
	private void syncGroupExpansion() {
		// Value-code groups are skipped. For the rest, a group is expanded exactly when it is
		// selected, and a call is made only on a mismatch, e.g. a selected but collapsed group at
		// index 1 is expanded. Acting only on mismatch also stops expandGroup, which fires this
		// method again, from recursing, because the nested pass finds nothing to change.
		for (int i = 0; i < ticketList.getExpandableListAdapter().getGroupCount(); i++) {
			PurchaseOptionGroup group = (PurchaseOptionGroup) ticketList.getExpandableListAdapter().getGroup(i);
			if (!group.isValueCode()){
				if (ticketList.isGroupExpanded(i) != group.isSelected()) {
					if (group.isSelected()) {
						ticketList.expandGroup(i);
					} else {
						ticketList.collapseGroup(i);
					}
				}
			}

		}
	}

	/**
	 * 取消互斥类型的选中状态：类型0、1、2与类型3互斥
	 */
	private void deselectOthers(String groupType) {
		// An empty type clears nothing. Groups of the same type are left alone; types "0", "1" and
		// "2" clear any type "3" group, type "3" clears groups of types "0", "1" and "2", and
		// other types clear nothing. For example, selecting a "3" group deselects a "1" group but
		// not another "3" group.
		if ("".equals(groupType)) {
			return;
		}
		for (PurchaseOptionGroup group : groups) {
			if (group.getFirstType().equals(groupType)) {

			} else if (("2".equals(groupType) || "0".equals(groupType) || "1".equals(groupType))) {
				if ("3".equals(group.getFirstType())) {
					group.applySelection(false);
				}
			} else if ("3".equals(groupType)) {
				if (("2".equals(group.getFirstType()) || "0".equals(group.getFirstType()) || "1".equals(group.getFirstType()))) {
					group.applySelection(false);
				}
			}

		}
	}

	/**
	 * 更新子项选择
	 */
	private void updateSelection(int groupPosition, int childPosition) {
		PurchaseOptionGroup purchaseOptionGroup = groups.get(groupPosition);
		// Only groups with more than one option change option on a child click, and the list is
		// redrawn only when selectOption reports a change.
		if (purchaseOptionGroup.getOptionCount() > 1) {
			if (purchaseOptionGroup.selectOption(childPosition)) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 构建订单信息JSON
	 */
	private String buildOrderJson() throws JSONException {
    	// Builds the request body for the order check from the user id, the order, device data and
    	// the session, with several fields fixed as constant strings. cAppChannel is left out when
    	// empty, so the server gets it only when a channel is known.
    	JSONObject jsonObject = new JSONObject();
    	SharedReader sharedReader = new SharedReader();
    	jsonObject.put("nUserId", sharedReader.getUid());
    	jsonObject.put("cOrderNum", productInfo.getSerial());
    	jsonObject.put("cImei", AppUtil.getCIMEI(activity));
    	jsonObject.put("iMerchantId", "1");
    	jsonObject.put("nAppId", SdkConfig.getInstance().getAppId());
    	jsonObject.put("sAppName",  "2");
    	jsonObject.put("iGoodId", productInfo.getProductId());
    	jsonObject.put("sGoodName", productInfo.getProductName());
    	jsonObject.put("iGoodNum", productInfo.getCount());
    	jsonObject.put("iOriginalMoney",  "0");
    	jsonObject.put("iOrderMoney", (int)productInfo.getProductPrice());
    	jsonObject.put("sOrderDesc", productInfo.getPayDescription());
    	jsonObject.put("cTest", "0");
    	jsonObject.put("cIdentity", SdkConfig.getInstance().getSessionId());
    	jsonObject.put("cClientVersion", AppUtil.getAppVersion(activity));
    	jsonObject.put("cOs", "0");
    	jsonObject.put("cDevice", NetworkUtil.getDeviceName(activity));
    	jsonObject.put("cMac", AppUtil.getMacAddress(activity));
    	jsonObject.put("deductType", 0);
    	String cAppChannel = SdkServerUtil.getAppChannel(activity);
    	if (!TextUtils.isEmpty(cAppChannel)) {
    	    jsonObject.put("cAppChannel", cAppChannel);
    	}
    	jsonObject.put("cChannel", SdkServerUtil.getChannel());
    	return jsonObject.toString();
	}

	/**
	 * 确认购买处理
	 */
	private void onBuyClick(){
		// When a voucher needs SMS verification, the order continues only if getSourceData is
		// non-empty; the dialog then gives way to SmsCodeDialog with the same order. Otherwise a
		// toast appears and the dialog stays open.
		if (voucherManager.hasVoucherWarning()) { // 需验证短信码
			if (TextUtils.isEmpty(voucherManager.getSourceData())){ //判断是否绑定手机号
				showToast("当前账号没有绑定手机，无法使用需要短信验证的点券！");
			} else {

				dismiss();
				SmsCodeDialog smsCodeDialog = new SmsCodeDialog(activity, isRecharge, productInfo);
				smsCodeDialog.show();
			}
		} else {
			// Without SMS, the dialog closes and buyProduct receives the voucher ids string and
			// the selected voucher id from voucherManager, with an empty string passed between
			// them.
			dismiss();
			String cardIds = voucherManager.getVoucherIds();
			String voucherId = voucherManager.getSelectedVoucherId();
			LogUtil.d(TAG, cardIds);
			GameSdkServerUtil.buyProduct(activity, isRecharge, productInfo, cardIds, "", voucherId);
		}
	}



	/**
	 * 当选择完点卷状态时，刷新buyButton，充值时分支逻辑比较多
	 */
	void refreshBuyButton() {
		// Only recharge mode relabels the button: 确认充值 when voucherManager reports the amount as
		// sufficient, 确认支付 otherwise. Purchase mode keeps the layout's label.
		if (isRecharge) {
			if (voucherManager.isAmountSufficient((int)productInfo.getProductPrice())) {
				buyButton.setText("确认充值");
			} else {
				buyButton.setText("确认支付");
			}
		}
	}
}
