/*
 * Holds the fixed strings and numbers the SDK's network and UI code reads: endpoint URLs with
 * their request parameter names, user-facing texts with %s slots, Android resource type and
 * resource names, and a few short keys and integer codes. Nested interfaces make every field
 * implicitly public static final, so callers read them as ApiConstants.SmsApi.URL and the like.
 * The outer fields and the two nested classes use private static fields instead, so only code
 * inside ApiConstants can read them. Several groups repeat values kept in ResourceNames, ItemKeys
 * and RedPacketApi, and each copy must be edited on its own.
 */
package com.tortetro.mobilesdk.util;

/**
 * Declared final, and it holds only static members and nested types, so it is used only through
 * its nested names.
 */
public final class ApiConstants {
    /**
     * These three values equal the cookie names that CookieUtil.syncCookies writes. CookieUtil
     * spells the names out itself, so renaming them here does not change the cookies.
     */
    private static String USER_ID_KEY = "nUserId";
    private static String IDENTITY = "cIdentity";
    private static String APP_ID_KEY = "nAppId";

	/**
	 * Its fields are private, so code outside ApiConstants cannot reach them. They are also not
	 * final.
	 */
	public static final class NumericCodes {
        private static int CODE_222 = 222;
        private static int CODE_9 = 9;
    }

	/**
	 * Its texts are private like NumericCodes. ShareBitmapListener spells its own toast text out
	 * instead of taking it from UiTexts.
	 */
	public static final class MessageTexts {
        private static String CHANGING_PASSWORD_TEXT = "正在修改密码...";
        /**
         * Has one %s slot, so formatting it needs exactly one argument.
         */
        private static String RETRY_COUNTDOWN_TEXT = "%s秒后再获取";
        private static String EMPTY_ACCOUNT_TEXT = "账号不能为空！";
        private static String RESET_PASSWORD_SUCCESS_TEXT = "密码重置成功";
        private static String PASSWORD_MISMATCH_TEXT = "两次密码不一致";
        private static String EMPTY_CODE_TEXT = "验证码不能为空！";
        private static String EMPTY_CREDENTIALS_TEXT = "用户名密码不能为空";
    }

    /**
     * Patch list endpoint and the four parameter names sent with it.
     */
    public interface PatchApi {
        String URL = "http://api.app1.example/store/platform/app/patch/list";

        String PACKAGES_PARAM = "cPackages";
        String VERSION_CODES_PARAM = "iVersioncodes";
        String PLATFORM_ID_PARAM = "iPlatformId";
        String APP_TYPE_PARAM = "cAppType";
    }

    public interface TradeApi {
        /**
         * Ends in "game=", so the caller appends the game value straight onto this string.
         */
        String URL = "http://api.app1.example/cms/web/trade/search.html?game=";
    }

    /**
     * iAppId and iPlatformId are also declared in other interfaces. Each interface keeps its own
     * copy of the same spelling.
     */
    public interface SdkConfigApi {
        String URL = "http://api.app1.example/store/platform/sdk/config";

        String APP_ID_PARAM = "iAppId";
        String PLATFORM_ID_PARAM = "iPlatformId";
    }

    /**
     * Detail lookup keyed by a single announcement id. The count and list endpoints below are
     * keyed by app id instead.
     */
    public interface AnnouncementDetailApi {
        String URL = "http://api.app1.example/store/platform/announcement/user/detail";

        String ANNOUNCEMENT_ID_PARAM = "nAnnouncementId";
    }

    public interface AnnouncementCountApi {
        String URL = "http://api.app1.example/store/platform/announcement/user/num/v1";

        String APP_ID_PARAM = "iAppId";
    }

    public interface AnnouncementListApi {
        String URL = "http://api.app1.example/store/platform/announcement/user/list/v1";

        String APP_ID_PARAM = "iAppId";

    }

    /**
     * Takes one phone-number parameter.
     */
    public interface SmsApi {
        String URL = "http://api.app1.example/store/platform/center/phone/sms";

        String PHONE_NUM_PARAM = "nPhoneNum";
    }

    /**
     * The names from here to IP and VOUCHER_ID use the API host's prefixed style, such as
     * cOrderNum and iGoodId.
     */
    public interface DeductApi {
        String URL = "http://api.app1.example/store/platform/sdk/user/deduct/v3";

        String ORDER_NUM_PARAM = "cOrderNum";
        String IMEI_PARAM = "cImei";
        String MERCHANT_ID_PARAM = "iMerchantId";
        String APP_NAME_PARAM = "sAppName";
        String GOOD_ID_PARAM = "iGoodId";
        String GOOD_NAME_PARAM = "sGoodName";
        String GOOD_NUM_PARAM = "iGoodNum";
        String ORIGINAL_MONEY_PARAM = "iOriginalMoney";
        String ORDER_MONEY_PARAM = "iOrderMoney";
        String ORDER_DESC_PARAM = "sOrderDesc";
        String TEST_PARAM = "cTest";
        String CLIENT_VERSION_PARAM = "cClientVersion";
        String OS_PARAM = "cOs";
        String DEVICE_PARAM = "cDevice";
        String MAC_PARAM = "cMac";
        String APP_CHANNEL_PARAM = "cAppChannel";
        String CHANNEL_PARAM = "cChannel";
        String DEDUCT_TYPE_PARAM = "deductType";
        String VOUCHER_NAMES_PARAM = "cVoucherNames";
        String SMS_CODE_PARAM = "cSmsCode";
        String IP_PARAM = "cIp";
        String VOUCHER_ID_PARAM = "iVoucherId";

        /**
         * From here on the URL and the parameter names belong to a second host, and the names are
         * plain lowercase or camel case.
         */
        String CAPTCHA_URL = "http://card.payment.example/Captcha.jpg";
        /**
         * Has two %s slots, so it must be formatted with two arguments before use.
         */
        String CARD_URL_FORMAT = "http://card.payment.example/app/%s/%s/ext/wncard";

        String ACCOUNT_ID_PARAM = "accountid";
        String ASID_PARAM = "asid";
        String ASTY_PARAM = "asty";
        String CARD_NO_PARAM = "cardNo";
        String CARD_PASSWORD_PARAM = "cardPassword";
        String CAPTCHA_VALUE_PARAM = "captchaValue";
        String RANDOM_PARAM = "random";
        String GAME_ID_PARAM = "gameId";
        String IMPREST_DESTINATION_PARAM = "imprestDestination";
        String AREA_ID_PARAM = "areaId";
        String PASSPORT_PARAM = "passport";
        String RETYPE_PASSPORT_PARAM = "retypePassport";
        String EXT_PARAM = "ext";
        String ROLE_ID_PARAM = "roleId";
    }

    /**
     * CIMEI and ACCOUNT play the same role as the *_PARAM names even though they lack the suffix.
     */
    public interface AccountApi {
        String URL = "http://api.app1.example/store/platform/app/user/download";

        String APP_ID_PARAM = "iAppId";
        String CIMEI = "cImei";
        String STATUS_PARAM = "cStatus";
        String NET_CATE_PARAM = "iNetCate";
        String PLATFORM_ID_PARAM = "iPlatformId";
        String CHANNEL_PARAM = "cChannel";
        String SOURCE_PARAM = "source";

        /**
         * Each of these three URLs has two %s slots that must be filled before a request is made.
         */
        String PASSPORT_MOBILE_URL = "https://security.account.example/api/%s/%s/querypassportmobile";
        String SMS_CODE_URL = "https://security.account.example/api/%s/%s/sendsmscode";
        String RESET_PASSWORD_URL = "https://security.account.example/api/%s/%s/resetpassword";

        /**
         * These lowercase names are listed with the three security URLs above, not with the
         * download URL.
         */
        String ACCESS_ID_PARAM = "accessId";
        String ACCESS_TYPE_PARAM = "accessType";
        String ACCOUNT = "account";
        String SMS_CODE_PARAM = "smscode";
        String NEW_PASSWORD_PARAM = "newPassword";
        String SIGN_PARAM = "sign";

    }

    public interface VoucherApi {
        /**
         * Only an endpoint, with no parameter names declared in this group.
         */
        String URL = "http://api.app1.example/store/platform/sdk/user/voucher/list/v3";
    }

    /**
     * PROD_VERSION_PARAM, VENDOR_PARAM, CHANNELID and DEVICE_ID_PARAM are the request keys kept
     * with the role endpoint.
     */
    public interface RoleApi {
        String URL = "http://api.app1.example/store/platform/sdk/user/role";
        String PROD_VERSION_PARAM = "prodVersion";
        String VENDOR_PARAM = "vendor";

        String CHANNELID = "channelId";
        String DEVICE_ID_PARAM = "deviceId";
    }

	/**
	 * Mixes display texts, a red-packet endpoint, list item keys, resource names, short keys and
	 * integer codes in one interface.
	 */
	public interface UiTexts {
        /**
         * UI_TEXT_1 and UI_TEXT_2 each take two %s arguments, filled in order.
         */
        String UI_TEXT_1 = "使用%s(余额:%s元)";
        String UI_TEXT_2 = "使用%s(余额:%s元,需短信验证)";
        String UI_TEXT_3 = "确认支付";
        String UI_TEXT_4 = "确认充值";
        String UI_TEXT_5 = "当前账号没有绑定手机，无法使用需要短信验证的点券！";
        /**
         * Takes two %s arguments, filled in order.
         */
        String UI_TEXT_6 = "为了保护您的账号安全,在使用%s时,请点击获取验证码按钮向您的手机(%s)发送验证码!";
        String UI_TEXT_7 = "正在注册...";
        String UI_TEXT_8 = "正在登录...";
        String UI_TEXT_9 = "正在验证信息...";
        String UI_TEXT_10 = "正在验证账号...";
        String UI_TEXT_11 = "公告";
        String UI_TEXT_12 = "活动";
        String UI_TEXT_13 = "资讯";
        String UI_TEXT_14 = "其他";
        /**
         * UI_TEXT_15 and UI_TEXT_19 each take a single %s argument.
         */
        String UI_TEXT_15 = "有效时间：%s";
        String UI_TEXT_16 = "运营小组";
        String UI_TEXT_17 = "使用方式：领取后返回游戏支付时选择即可";
        String UI_TEXT_18 = "使用方式：领取后返回游戏输入兑换码即可";
        String UI_TEXT_19 = "复制密钥：%s";
        String UI_TEXT_20 = "复制";
        String UI_TEXT_21 = "领取";
        String UI_TEXT_22 = "已领取";
        String UI_TEXT_23 = "复制成功";
        String UI_TEXT_24 = "获取验证码失败！";
        /**
         * UI_TEXT_25 and UI_TEXT_26 each take a single %s argument.
         */
        String UI_TEXT_25 = "免商店账号:%s";
        String UI_TEXT_26 = "使用Obox帐号%s登录";
        String UI_TEXT_27 = "数据有误，请使用其他登录方式！";
        String UI_TEXT_28 = "暂无可推荐内容";
        String UI_TEXT_29 = "无法获取通讯录信息";
        String UI_TEXT_30 = "还未选择联系人";
        String UI_TEXT_31 = "短信已发送成功";
        String UI_TEXT_32 = "短信发送失败";
        String UI_TEXT_33 = "没有红包资源";
        String UI_TEXT_34 = "无法解析资源";
        String UI_TEXT_35 = "注销";
        String UI_TEXT_36 = "您是否要注销当前账号并返回登录？";
        String UI_TEXT_37 = "正在请求...";

        /**
         * Same URL and parameter names as RedPacketApi, declared again here.
         */
        String URL = "http://api.app1.example/store/platform/activity/user/redpacket/code";

        String ACTIVITY_ID_PARAM = "iActivityId";
        String ORDER_ID_PARAM = "nOrderId";

        /**
         * Same values as ItemKeys.ITEM_NAME_KEY and ITEM_PHONE_KEY.
         */
        String ITEM_NAME_PARAM = "item_name";
        String ITEM_PHONE_PARAM = "item_phonenum";

        /**
         * From here to CHARGE_GRID_VIEW_ID the values repeat ResourceNames one for one.
         */
        String LAYOUT_TYPE = "layout";
        String DRAWABLE_TYPE = "drawable";
        String ID_TYPE = "id";
        String STRING_TYPE = "string";
        String COLOR_TYPE = "color";
        String STYLE_TYPE = "style";

        String CHANGEPWD_LAYOUT = "snail_changepwd_layout";
        String CHANGEPWD_ACCOUNT_FRAME_LAYOUT = "snail_changepwd_account_frame";
        String CHANGEPWD_PHONE_FRAME_LAYOUT = "snail_changepwd_phone_frame";
        String ACTIVITY_FRAME_LAYOUT = "snail_activity_frame";
        String LAYOUT_SHOW = "layout_show";
        String CHOOSEROLE_ACTIVITY_LAYOUT = "snail_chooserole_activity";
        String LOGINLIST_ITEM_LAYOUT = "snail_loginlist_item";
        String CHOOSEROLE_LIST_LAYOUT = "snail_chooserole_list";
        String VIEWPAGER_LAYOUT = "snail_viewpager";
        String CHOOSE_VIEWPAGER_ITEM_LAYOUT = "snail_choose_viewpager_item";

        String ROLE_PHOTO1_ID = "role_photo1";
        String ROLE_PHOTO_COVER1_ID = "role_photo_cover1";
        String ROLE_NICKNAME1_ID = "role_nickname1";
        String ROLE_MESSAGE1_ID = "role_message1";
        String ROLE_PHOTO2_ID = "role_photo2";
        String ROLE_PHOTO_COVER2_ID = "role_photo_cover2";
        String ROLE_NICKNAME2_ID = "role_nickname2";
        String ROLE_MESSAGE2_ID = "role_message2";

        String VIEW_PAGER_ITEM1_ID = "view_pager_item1";
        String VIEW_PAGER_ITEM2_ID = "view_pager_item2";
        String VIEWPAGER_INDICATOR_ID = "snail_viewpager_indicator";

        String PART_1_ID = "part_1";
        String PART_2_ID = "part_2";

        String CHANGEPWD_CONTENT_ID = "changepwd_content";
        String BACK_BTN_ID = "back_btn";
        String CHANGEPWD_TEXT1_ID = "changepwd_text_1";
        String CHANGEPWD_TEXT2_ID = "changepwd_text_2";
        String CHANGEPWD_IMG1_ID = "changepwd_img_1";
        String CHANGEPWD_IMG2_ID = "changepwd_img_2";
        String B1_MESSAGE_LAYOUT_ID = "b1_message_layout";
        String B2_MESSAGE_LAYOUT_ID = "b2_message_layout";
        String ACCOUNT_TEXTVIEW_ID = "account_textview";
        String PWD_INPUT_OLD_ID = "snail_user_center_pwd_input_old";
        String PWD_INPUT_NEW_ID = "snail_user_center_pwd_input_new";
        String PWD_INPUT_NEW_AGAIN_ID = "snail_user_center_pwd_input_new_again";
        String SUBMIT_ID = "snail_submit";
        String RESETPWD_ACCOUNT_ID = "snail_resetpwd_account";
        String RESETPWD_CHECKCODE_ID = "snail_resetpwd_checkcode";
        String RESETPWD_PWD_ID = "snail_resetpwd_pwd";
        String RESETPWD_PWDAGAIN_ID = "snail_resetpwd_pwdagain";
        String RESETPWD_GETCODE_ID = "snail_resetpwd_getcode";
        String RESETPWD_GETCODE_TIMER_ID = "snail_resetpwd_getcode_timer";
        String RESETPWD_OK_ID = "snail_resetpwd_ok";
        String DEFAULT_ACCOUNT_ID = "snail_default_account";
        String FREESTORE_RECOMMEND_TEXT_ID = "freestore_recommend_text";
        String PASS_FORMAT_ID = "snail_pass_format";
        String REPASSWORD_DIFFERENT_ID = "snail_input_repassword_different";
        String REPASSWORD_SAME_ID = "snail_input_repassword_same";
        String CHARGE_PLATFORM_ITEM_ID = "snail_charge_platform_item";
        String CHARGE_IMAGE_ICON_ID = "snail_charge_image_icon";
        String CHARGE_TEXT_NAME_ID = "snail_charge_text_name";
        String CHARGE_ICON_EMPTY_ID = "snail_charge_icon_empty";
        String CHARGE_ICON_GRIDVIEW_NEW_ID = "snail_charge_icon_gridview_new";
        String CHARGE_PLATFORM_FRAGMENT_ID = "snail_charge_platform_fragment";
        String CHARGE_CONTENT_ID = "snail_charge_content";
        String CHARGE_GRID_VIEW_ID = "snail_charge_grid_view";

        /**
         * Short key strings. Any code that reads or writes them must use the exact spelling.
         */
        String ACCOUNT = "p_n";
        String SHORT_KEY_1 = "a_i";
        String SHORT_KEY_2 = "o_k";
        String SHORT_KEY_3 = "ca_u";
        String PASSWORD = "n_n_u";
        String SHORT_KEY_4 = "i_f_r_r";
        String ALIAS_PARAM = "alias";

        /**
         * Plain integer codes, compared by value wherever they are used. Each value is distinct
         * within this group.
         */
        int CODE_101 = 101;
        int CODE_102 = 102;
        int CODE_103 = 103;
        int CODE_104 = 104;
        int CODE_105 = 105;
        int CODE_106 = 106;
        int CODE_107 = 107;
        int CODE_1071 = 1071;
        int CODE_108 = 108;
        int CODE_109 = 109;
        int CODE_110 = 110;
        int CODE_111 = 111;
        int CODE_1121 = 1121;
        int CODE_1122 = 1122;
        int CODE_113 = 113;
        int CODE_114 = 114;
        int CODE_115 = 115;
    }

}
