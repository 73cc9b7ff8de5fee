/*
 * Parses received reply frames into two length bytes, three status bytes, an optional data block
 * and an XOR checksum. It handles two framings: one behind a fixed five-byte preamble, and an HID
 * form that starts at the length. unPacket or unPacketHID fills the fields, and the getters and
 * getData read them afterwards.
 */
package com.quanetia.android.biometric.module.idcard.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

public class IDCardReaderRetData {
	/**
	 * len1 and len2 are the high and low bytes of a big-endian length that counts the three status
	 * bytes, the data and the checksum.
	 */
	byte  len1    	= 0;
	byte  len2    	= 0;
	byte  sw1     	= 0;
	byte  sw2     	= 0;
	byte  sw3     	= 0;
	byte[]  data  	= null;
	byte  checksum  = 0;
	
	/**
	 * Smallest accepted buffers: an HID frame with just length, status and checksum is 6 bytes,
	 * and the same fields behind the preamble take 11 bytes.
	 */
	public static final int min_hid_len = 6;
	public static final int min_len = 11;

	public void free()
	{
		len1  		= 0;
		len2  		= 0;
		sw1   		= 0;
		sw2   		= 0;
		sw3   		= 0;
		data  		= null;
		checksum  	='\0';
	}

	public byte getSw1(){
		return sw1;
	}

	public byte getSw2() {
		return sw2;
	}

	public byte getSw3() {
		return sw3;
	}

	public byte getChecksum() {
		return checksum;
	}

	/**
	 * 计算校验和
	 * 
	 * @return
	 */
	public byte calcCheckSum() {
		// XOR of both length bytes, the status bytes and every data byte, leaving out the preamble
		// and the stored checksum; for example, len2 0x04, sw3 0x90 and all else zero gives 0x94.
		byte temp = 0;

		temp ^= len1;
		temp ^= len2;
		temp ^= sw1;
		temp ^= sw2;
		temp ^= sw3;
		if (data != null && data.length>0) {
			for (int i = 0; i < data.length; ++i) {
				temp ^= data[i];
			}
		}

		return temp;
	}

	public int getDataLen() {
		int len = 0;
		if (data != null) {
			len += data.length;
		}
		return len;
	}

	public void getData(byte[] rbuffer) {
		if (data != null && data.length>0) {
			System.arraycopy(data, 0, rbuffer, 0, data.length);
		}
	}
	
	/**
	 * 预获取确定数据段的实际数据长度
	 * 
	 * @param rbuffer
	 * @return
	 */
	public int preGetDataLen(byte[] rbuffer) {
		// Gives the whole frame size once the header has arrived, so a caller can tell how many
		// bytes to wait for; 0 means a bad preamble or a buffer that is too short.
		if (rbuffer == null || rbuffer.length < min_len||
		rbuffer[0] != (byte) 0xAA || rbuffer[1] != (byte) 0xAA
				||rbuffer[2] != (byte) 0xAA || rbuffer[3] != (byte) 0x96
				|| rbuffer[4] != (byte) 0x69) {
			LogHelper.e("invalid buffer1");
			return 0;
		}
		int len = 0;
		len += ((rbuffer[5] << 8) & 0xFF00) + (rbuffer[6] & 0xFF);
		return len + 7;
	}
	
	/**
	 * 预获取确定数据段的实际数据长度
	 * 
	 * @param rbuffer
	 * @return
	 */
	public int preGetHIDDataLen(byte[] rbuffer) {
		if (rbuffer == null || rbuffer.length < min_hid_len)
		{
			LogHelper.e("invalid buffer1");
			return 0;
		}
		int len = 0;
		len += ((rbuffer[0] << 8) & 0xFF00) + (rbuffer[1] & 0xFF);
		return len + 2;
	}

	/**
	 * 解析接收到的数据包，提取其中的信息
	 * 
	 * @param rbuffer
	 * @return
	 */
	public boolean unPacket(byte[] rbuffer) {
		if (rbuffer == null || rbuffer.length < min_len||
		rbuffer[0] != (byte) 0xAA || rbuffer[1] != (byte) 0xAA
				||rbuffer[2] != (byte) 0xAA || rbuffer[3] != (byte) 0x96
				|| rbuffer[4] != (byte) 0x69) {
			LogHelper.e("invalid buffer1");
			return false;
		}
		int pos = 0;
		len1  	= rbuffer[5];
		len2 	= rbuffer[6];
		
		int len = 0;
		len += ((len1 << 8) & 0xFF00) + (len2 & 0xFF);
		if (len + 7 > rbuffer.length) {
			LogHelper.e("invalid buffer2");
			return false;
		}
		sw1  	= rbuffer[7];
		sw2  	= rbuffer[8];
		sw3  	= rbuffer[9];
		pos 	= 10;

		// A length of 5 means one data byte: the frame is 5 + 7 = 12 bytes, with data at index 10
		// and the checksum at 11; a length of 4 means no data.
		if (len > 4) {		
			int n = len - 4;
			data = new byte[n];
			System.arraycopy(rbuffer, pos, data, 0, n);
			pos += n;
		}
		checksum = rbuffer[pos];

		byte check = calcCheckSum();
		if (check != checksum) {			
			return false;
		}
		return true;
	}
	
	public boolean unPacketHID(byte[] rbuffer) {
		if (rbuffer == null || rbuffer.length < min_hid_len)
		{
			LogHelper.e("invalid buffer1");
			return false;
		}
		int pos = 0;
		len1  	= rbuffer[0];
		len2 	= rbuffer[1];
		
		int len = 0;
		len += ((len1 << 8) & 0xFF00) + (len2 & 0xFF);
		if (len + 2 > rbuffer.length) {
			LogHelper.e("invalid buffer2");
			return false;
		}
		sw1  	= rbuffer[2];
		sw2  	= rbuffer[3];
		sw3  	= rbuffer[4];
		pos 	= 5;

		if (len > 4) {		
			int n = len - 4;
			data = new byte[n];
			System.arraycopy(rbuffer, pos, data, 0, n);
			pos += n;
		}
		checksum = rbuffer[pos];

		byte check = calcCheckSum();
		if (check != checksum) {
            LogHelper.e("Unpack buffer failed, because checksum is incorrect, check-read=" + checksum + ",but check-calc=" + check);
			return false;
		}
		return true;
	}

}
