/*
 * Android resource type names and resource names that CookieUtil's getters and UI code look up by
 * string. The six type strings select the resource kind passed to AppUtil.getResId. The remaining
 * values are layout and view id names. When one is passed to those getters, it must equal the name
 * of a resource present in the app, so renaming a resource means changing the constant too.
 * UiTexts in ApiConstants repeats every one of these values separately.
 */
package com.tortetro.mobilesdk.util;

public interface ResourceNames {

	/**
	 * CookieUtil uses LAYOUT_TYPE, ID_TYPE and DRAWABLE_TYPE. The strings are Android's own
	 * resource type names, so they must stay exactly as written.
	 */
	public String LAYOUT_TYPE = "layout";
	public String DRAWABLE_TYPE = "drawable";
	public String ID_TYPE = "id";
	public String STRING_TYPE = "string";
	public String COLOR_TYPE = "color";
	public String STYLE_TYPE = "style";
	
	/**
	 * Layout names, meant for the "layout" type lookup.
	 */
	public String CHANGEPWD_LAYOUT = "snail_changepwd_layout";
	public String CHANGEPWD_ACCOUNT_FRAME_LAYOUT = "snail_changepwd_account_frame";
	public String CHANGEPWD_PHONE_FRAME_LAYOUT = "snail_changepwd_phone_frame";
	public String ACTIVITY_FRAME_LAYOUT = "snail_activity_frame";
	public String LAYOUT_SHOW = "layout_show";
	public String CHOOSEROLE_ACTIVITY_LAYOUT = "snail_chooserole_activity";
	public String LOGINLIST_ITEM_LAYOUT = "snail_loginlist_item";
	public String CHOOSEROLE_LIST_LAYOUT = "snail_chooserole_list";
	public String VIEWPAGER_LAYOUT = "snail_viewpager";
	public String CHOOSE_VIEWPAGER_ITEM_LAYOUT = "snail_choose_viewpager_item";
	
	/**
	 * Ids for two role slots that differ only by the trailing 1 or 2. Each slot has a photo, a
	 * cover, a nickname and a message view.
	 */
	public String ROLE_PHOTO1_ID = "role_photo1";
	public String ROLE_PHOTO_COVER1_ID = "role_photo_cover1";
	public String ROLE_NICKNAME1_ID = "role_nickname1";
	public String ROLE_MESSAGE1_ID = "role_message1";
	public String ROLE_PHOTO2_ID = "role_photo2";
	public String ROLE_PHOTO_COVER2_ID = "role_photo_cover2";
	public String ROLE_NICKNAME2_ID = "role_nickname2";
	public String ROLE_MESSAGE2_ID = "role_message2";
	
	public String VIEW_PAGER_ITEM1_ID = "view_pager_item1";
	public String VIEW_PAGER_ITEM2_ID = "view_pager_item2";
	public String VIEWPAGER_INDICATOR_ID = "snail_viewpager_indicator";
	
	public String PART_1_ID = "part_1";
	public String PART_2_ID = "part_2";
	
	/**
	 * View ids on the change-password and reset-password screens, meant for the "id" type lookup.
	 */
	public String CHANGEPWD_CONTENT_ID = "changepwd_content";
	public String BACK_BTN_ID = "back_btn";
	public String CHANGEPWD_TEXT1_ID = "changepwd_text_1";
	public String CHANGEPWD_TEXT2_ID = "changepwd_text_2";
	public String CHANGEPWD_IMG1_ID = "changepwd_img_1";
	public String CHANGEPWD_IMG2_ID = "changepwd_img_2";
	public String B1_MESSAGE_LAYOUT_ID = "b1_message_layout";
	public String B2_MESSAGE_LAYOUT_ID = "b2_message_layout";
	public String ACCOUNT_TEXTVIEW_ID = "account_textview";
	public String PWD_INPUT_OLD_ID = "snail_user_center_pwd_input_old";
	public String PWD_INPUT_NEW_ID = "snail_user_center_pwd_input_new";
	public String PWD_INPUT_NEW_AGAIN_ID = "snail_user_center_pwd_input_new_again";
	public String SUBMIT_ID = "snail_submit";
	public String RESETPWD_ACCOUNT_ID = "snail_resetpwd_account";
	public String RESETPWD_CHECKCODE_ID = "snail_resetpwd_checkcode";
	public String RESETPWD_PWD_ID = "snail_resetpwd_pwd";
	public String RESETPWD_PWDAGAIN_ID = "snail_resetpwd_pwdagain";
	public String RESETPWD_GETCODE_ID = "snail_resetpwd_getcode";
	public String RESETPWD_GETCODE_TIMER_ID = "snail_resetpwd_getcode_timer";
	public String RESETPWD_OK_ID = "snail_resetpwd_ok";
	public String DEFAULT_ACCOUNT_ID = "snail_default_account";
	public String FREESTORE_RECOMMEND_TEXT_ID = "freestore_recommend_text";
	public String PASS_FORMAT_ID = "snail_pass_format";
	public String REPASSWORD_DIFFERENT_ID = "snail_input_repassword_different";
	public String REPASSWORD_SAME_ID = "snail_input_repassword_same";
	/**
	 * View ids for the charge platform grid and its items.
	 */
	public String CHARGE_PLATFORM_ITEM_ID = "snail_charge_platform_item";
	public String CHARGE_IMAGE_ICON_ID = "snail_charge_image_icon";
	public String CHARGE_TEXT_NAME_ID = "snail_charge_text_name";
	public String CHARGE_ICON_EMPTY_ID = "snail_charge_icon_empty";
	public String CHARGE_ICON_GRIDVIEW_NEW_ID = "snail_charge_icon_gridview_new";
	public String CHARGE_PLATFORM_FRAGMENT_ID = "snail_charge_platform_fragment";
	public String CHARGE_CONTENT_ID = "snail_charge_content";
	public String CHARGE_GRID_VIEW_ID = "snail_charge_grid_view";

	
}
