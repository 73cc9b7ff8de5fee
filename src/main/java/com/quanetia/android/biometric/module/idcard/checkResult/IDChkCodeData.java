/*
 * Decodes a fixed 246-byte record: a 22-byte identifier string, 16 random bytes, a 32-byte
 * UTF-16LE validity period, a 112-byte check code and a 64-byte signature. decode reads them in
 * that order through one running offset. The validity text is formatted once during decode, and
 * the getters return the internal arrays.
 */
package com.quanetia.android.biometric.module.idcard.checkResult;

import java.io.UnsupportedEncodingException;

public class IDChkCodeData {
	private String strSamid= "";
	private byte[] randOut = new byte[16];
	
	private byte[] validityTimeBuffer = new byte[32];
	
	private byte[] checkCode = new byte[112];
	private byte[] sign = new byte[64];
	private String validityTime="";

	public String getSamid(){
		return strSamid;
	}
	
	public byte[] getRandOut(){
		return randOut;
	}
	
	public byte[] getCheckCode(){
		return checkCode;
	}
	
	public byte[] getSign(){
		return sign;
	}
	
	public byte[] getValidityTimeBuffer(){
		return validityTimeBuffer;
	}
	
	public String getValidityTime(){
		return validityTime;
	}
	
	/**
	 * Builds yyyy.mm.dd-yyyy.mm.dd from 16 digits, e.g. 2015010120250101 gives
	 * 2015.01.01-2025.01.01; text containing 长期 keeps only the start date, followed by -长期.
	 */
	private String getValidityTime(String timeString){
		if (-1 != timeString.indexOf("长期")) {
			return timeString.substring(0, 4) + "." + timeString.substring(4, 6) + "." + timeString.substring(6, 8) + "-" + "长期";
		}
		return timeString.substring(0, 4) + "." + timeString.substring(4, 6) + "." + timeString.substring(6, 8) + "-" + 
			   timeString.substring(8, 12) + "." + timeString.substring(12, 14) + "." + timeString.substring(14, 16);
	}
	
	public boolean decode(byte[] rbuffer) {
		// A shorter buffer returns false with no field changed; extra trailing bytes are ignored.
		if (rbuffer.length < (22+16+32+112+64)) {
			return false;
		}

		int startIndex = 0;
		strSamid = new String(rbuffer, startIndex, 22);
		startIndex+=22;
		System.arraycopy(rbuffer, startIndex, randOut, 0, randOut.length);
		startIndex+=randOut.length;
		System.arraycopy(rbuffer, startIndex, validityTimeBuffer, 0, validityTimeBuffer.length);
		startIndex+=validityTimeBuffer.length;

		String tmpstring="";
		try {
			// 32 bytes give exactly the 16 characters the formatter reads.
			tmpstring = new String(validityTimeBuffer, "UTF-16LE");
			validityTime = getValidityTime(tmpstring);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		System.arraycopy(rbuffer, startIndex, checkCode, 0, checkCode.length);
		startIndex+=checkCode.length;
		System.arraycopy(rbuffer, startIndex, sign, 0, sign.length);
		startIndex+=sign.length;
		
		return true;
	}	
}
