/*
 * Decodes a check-code record followed by optional photo and fingerprint payloads. The fixed part
 * holds a 22-byte identifier string, 16 random bytes, a 32-byte UTF-16LE validity period, a
 * 112-byte check code, a 32-byte hpf block and a 64-byte signature. Two big-endian 2-byte lengths
 * and then the two payloads follow. decode walks everything with one running offset, so the reads
 * must stay in layout order.
 */
package com.quanetia.android.biometric.module.idcard.checkResult;

import java.io.UnsupportedEncodingException;

public class IDChkCodeFPData {
	private String strSamid= "";
	private byte[] randOut = new byte[16];
	
	private byte[] validityTimeBuffer = new byte[32];
	
	private byte[] checkCode = new byte[112];
	private byte[] hpf = new byte[32];
	private byte[] sign = new byte[64];
	private String validityTime="";

	private int photolength = 0;
	private byte[] photo;
	private int fplength = 0;
	private byte[] fpdata;
		
	public String getSamid(){
		return strSamid;
	}
	
	public byte[] getRandOut(){
		return randOut;
	}
	
	public byte[] getCheckCode(){
		return checkCode;
	}
	
	public byte[] getHpf(){
		return hpf;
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
	 * Same formatting as the validity period of the shorter check-code record: start date, then
	 * end date or 长期.
	 */
	private String getValidityTime(String timeString){
		if (-1 != timeString.indexOf("长期")) {
			return timeString.substring(0, 4) + "." + timeString.substring(4, 6) + "." + timeString.substring(6, 8) + "-" + "长期";
		}
		return timeString.substring(0, 4) + "." + timeString.substring(4, 6) + "." + timeString.substring(6, 8) + "-" + 
			   timeString.substring(8, 12) + "." + timeString.substring(12, 14) + "." + timeString.substring(14, 16);
	}
	
	public int getPhotolength(){
		return photolength;
	}
	
	public byte[] getPhoto(){
		return photo;
	}
	
	public int getFplength(){
		return fplength;
	}
	
	public byte[] getFpdata(){
		return fpdata;
	}
	
	public boolean decode(byte[] rbuffer) {
		// Reset first so that a rejected buffer reports zero lengths and null payloads instead of
		// those from the previous call.
		photolength = 0;
		fplength = 0;
		photo = null;
		fpdata = null;
		// fixed part plus the two 2-byte length fields
		if (rbuffer.length < (22+16+32+112+32+64+4)) {
			return false;
		}
		int startIndex = 0;
		strSamid = new String(rbuffer, 0, 22);
		startIndex+=22;
		System.arraycopy(rbuffer, startIndex, randOut, 0, randOut.length);
		startIndex+=randOut.length;
		System.arraycopy(rbuffer, startIndex, validityTimeBuffer, 0, validityTimeBuffer.length);
		startIndex+=validityTimeBuffer.length;

		String tmpstring="";
		try {
			tmpstring = new String(validityTimeBuffer, "UTF-16LE");
			validityTime = getValidityTime(tmpstring);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		System.arraycopy(rbuffer, startIndex, checkCode, 0, checkCode.length);
		startIndex+=checkCode.length;
		System.arraycopy(rbuffer, startIndex, hpf, 0, hpf.length);
		startIndex+=hpf.length;
		System.arraycopy(rbuffer, startIndex, sign, 0, sign.length);
		startIndex+=sign.length;
		
		// Big-endian 16-bit length, e.g. bytes 01 2C give (1<<8)+44 = 300; the masks drop Java's
		// byte sign extension, keeping each length in 0..65535.
		photolength = (int)(rbuffer[startIndex++]<<8)&0xFF00;
		photolength += (int)(rbuffer[startIndex++]&0xFF);
		fplength = (int)(rbuffer[startIndex++]<<8)&0xFF00;
		fplength += (int)(rbuffer[startIndex++]&0xFF);
		// The fixed part and the length fields take 282 bytes, and both payloads must fit after
		// them. On failure false is returned, but the fixed fields already hold the new values.
		if (startIndex + photolength + fplength > rbuffer.length) {
			photolength = 0;
			fplength = 0;
			return false;
		}
		// A zero length leaves the payload null rather than an empty array.
		if (photolength > 0) {
			photo = new byte[photolength];
			System.arraycopy(rbuffer, startIndex, photo, 0, photo.length);
			startIndex+=photolength;
		}
		
		if (fplength > 0) {
			fpdata = new byte[fplength];
			System.arraycopy(rbuffer, startIndex, fpdata, 0, fpdata.length);
			startIndex+=fplength;
		}
		
		return true;
	}	
}
