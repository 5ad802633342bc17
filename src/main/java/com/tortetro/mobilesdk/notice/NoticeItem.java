/*
 * Holds one notice as a set of string fields plus two boolean flags, award and read, filled
 * through its setters by NoticeManager.parseNotices from one row of the server reply. Public
 * getters expose the fields that callers read. The rest have private getters used only by print,
 * which finds them by reflection and writes each string field to the debug log.
 */
package com.tortetro.mobilesdk.notice;

import com.tortetro.sdkcore.util.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class NoticeItem {
	private String status;
	private String articleId;
	private String updateTime;
	private String createTime;
	private String delFlag;
	private String platformId;
	private String type;
	private String title;
	private String content;
	private String appId;
	private String announcementId;
	private String appTarget;
	private String url;
	private String contentText;
	private String picUrl;
	private String signature;
	private String target;
	private String signTime;
	private String effectTime;
	/**
	 * Stays false unless the reply's "award" column holds a non-empty value; Boolean.parseBoolean
	 * sets it only for "true", in any letter case.
	 */
	private boolean award;
	private String articleType;
	private String cdkey;

	/**
	 * Drives NoticeManager's sort, which puts unread items first; it defaults to false, so an item
	 * without a "read" value counts as unread.
	 */
	private boolean read;

	final void print() {
		StringBuilder sb = new StringBuilder();
		Field[] fields = getClass().getDeclaredFields();
		for (Field f : fields) {
			// A String field's generic type prints as "class java.lang.String"; the two boolean
			// fields print as "boolean" and are skipped here, which is why award and read are
			// appended by hand after the loop.
			if (f.getGenericType().toString()
					.equals("class java.lang.String")) {
				try {

					// getDeclaredMethod also finds the private getters of this class.
					Method m = getClass().getDeclaredMethod(
							"get" + capitalize(f.getName()));
					String val = (String) m.invoke(this);// 调用getter方法获取属性值
					// Each field adds a piece such as "title : Hello --"; a null value prints as
					// "null".
					sb.append(String.format("%s : %s --", f.getName(), val));
				} catch (Exception e) {
					// A field whose getter is not found or fails is left out of the log and the
					// loop goes on, so renaming a field without its getter silently drops it.
					DebugLog.w("SNAIL_notice", "===== invoke method faield");
					continue;
				}
			}
		}
		sb.append("isAward : " + award + " --");
		sb.append("read : " + read);
		DebugLog.d("SNAIL_notice", "toString===== " + sb.toString());
	}

	/**
	 * Upper-cases the first character by ASCII arithmetic: for "articleId", 'a' (97) - 'a' + 'A'
	 * gives 'A' (65), so the result is "ArticleId" and the getter name is getArticleId. It expects
	 * a non-empty name starting with a lower-case ASCII letter.
	 */
	private static String capitalize(String s) throws Exception {
		byte[] items = s.getBytes();
		items[0] = (byte) ((char) items[0] - 'a' + 'A');
		return new String(items);
	}

	public final void setRead(boolean read) {
		this.read = read;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public final void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public final void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public final void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public final void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final void setAnnouncementId(String announcementId) {
		this.announcementId = announcementId;
	}

	public final void setAppTarget(String appTarget) {
		this.appTarget = appTarget;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public final void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final void setTarget(String target) {
		this.target = target;
	}

	public final void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public final void setEffectTime(String effectTime) {
		this.effectTime = effectTime;
	}

    public final void setAward(boolean award) {
        this.award = award;
    }

    public final void setArticleType(String articleType) {
		this.articleType = articleType;
	}

	public final void setCdkey(String cdkey) {
		this.cdkey = cdkey;
	}

	public final boolean isRead() {
		return read;
	}

	/**
	 * Private getters like this one have no caller in this class except print, which reaches them
	 * by name, so they must keep the form "get" plus the capitalized field name.
	 */
	@SuppressWarnings("unused")
	private String getStatus() {
		return status;
	}

	@SuppressWarnings("unused")
	private String getArticleId() {
		return articleId;
	}

	@SuppressWarnings("unused")
	private String getUpdateTime() {
		return updateTime;
	}

	@SuppressWarnings("unused")
	private String getCreateTime() {
		return createTime;
	}

	@SuppressWarnings("unused")
	private String getDelFlag() {
		return delFlag;
	}

	@SuppressWarnings("unused")
	private String getPlatformId() {
		return platformId;
	}

	@SuppressWarnings("unused")
	private String getType() {
		return type;
	}

	public final String getTitle() {
		return title;
	}

	public final String getContent() {
		return content;
	}

	@SuppressWarnings("unused")
	private String getAppId() {
		return appId;
	}

	public final String getAnnouncementId() {
		return announcementId;
	}

	@SuppressWarnings("unused")
	private String getAppTarget() {
		return appTarget;
	}

	@SuppressWarnings("unused")
	private String getUrl() {
		return url;
	}

	@SuppressWarnings("unused")
	private String getContentText() {
		return contentText;
	}

	@SuppressWarnings("unused")
	private String getPicUrl() {
		return picUrl;
	}

	public final String getSignature() {
		return signature;
	}

	@SuppressWarnings("unused")
	private String getTarget() {
		return target;
	}

	public final String getSignTime() {
		return signTime;
	}

	public final String getEffectTime() {
		return effectTime;
	}

    /**
     * print's reflection does not reach this getter, because it only looks at String fields; the
     * flag is logged directly instead.
     */
    public final boolean isAward() {
        return award;
    }

    public final String getArticleType() {
		return articleType;
	}

	public final String getCdkey() {
		return cdkey;
	}
}
