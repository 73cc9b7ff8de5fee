/*
 * Declares static JNI methods from the zkutiltools library that convert biometric templates to and
 * from a standard form and report validity and lengths, writing outputs into caller-supplied
 * arrays.
 */
package com.quanetia.biometric.utils;

public class BIOTemplateFormat
{
	static{
		// If loading fails, class initialization fails and no method here can be called.
		System.loadLibrary("zkutiltools");
	}
	
	// 转换生物模板到标准模板
	public native static int convertBioTmp2StandTmp(byte[] btTmpIn, int[] nTmpLenInOut, byte[] btTmpOut, int nZKBioType, String strDesc);

	// 转换标准模板到生物模板
	public native static int convertStandTmp2BioTmp(byte[] btTmpIn, byte[] btTmpOut, int[] nTmpLenOut);
	
	// 获取生物模板长度
	public native static int getBioTmpLenFromStandTmp(byte[] btStandTmp);
	
	// 获取生物模板说明字符串
	public native static int getStandTmpDesc(byte[] btTmpIn, byte[] btTmpOut, int[] nTmpLenOut);
	
	// 验证标准模板的有效性
	public native static boolean isStandTmpValid(byte[] btStandTmp);
	
	// 获取标准模板长度
	public native static int getStandTmpLen(byte[] btStandTmp);
	
	// 计算标准模板长度
	public native static int calcStandTmpLen(int nBioTmpLen);
}
