package com.tortetro.fastdev.util;

/**
 * Wrapper around a native routine that builds a new apk from an old apk and a patch file.
 */
public class PatchUtils {
	static {
		 // Runs at class load, so a missing library fails the first use of this class, not the
		 // patch call.
		 System.loadLibrary("ApkPatchLibrary");
	}
	/***************
	 *
	 * @param oldApkPath 原版本apk路径
	 * @param patchPath 补丁包路径（优化包）
	 * @param newApkPath 新版本apk路径
	 * @return
	 */
	public static native int patch(String oldApkPath, String patchPath, String newApkPath);
}
