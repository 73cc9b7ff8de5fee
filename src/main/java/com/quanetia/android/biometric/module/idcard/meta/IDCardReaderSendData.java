/*
 * Builds command frames to send: a command byte, a parameter byte, optional data and an XOR
 * checksum, either behind a five-byte preamble or in a bare HID form. setCmd, setPara and setData
 * fill the fields. getPacketLen or getHIDPacketLen sizes the caller's buffer, and packet or
 * packetHID then writes the frame into it.
 */
package com.quanetia.android.biometric.module.idcard.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

public class IDCardReaderSendData {

	byte   len1 	= 0;
	byte   len2		= 0;
	byte   cmd		= 0;
	byte   para   	= 0;
	byte[] data     = null;
	byte   checksum = 0;


	public void free()
	{
		len1 		= 0;
		len2 		= 0;
		cmd  		= 0;
		para 		= 0;
		data 		= null;
		checksum 	= 0;
	}

	public void setCmd(byte nPara) {
		cmd = nPara;
	}

	public void setPara(byte nPara) {
		para = nPara;
	}

	public void setData(byte[] srcData) {
		// Null or empty input leaves any earlier data in place; otherwise a private copy is kept.
		if (srcData != null && srcData.length>0) {
			data = new byte[srcData.length];
			System.arraycopy(srcData, 0, data, 0, srcData.length);
		}
	}

	/**
	 * 获取打包后长度
	 * 
	 * @return
	 */
	public int getPacketLen() {
		int len = 0;
		if (data != null && data.length>0) {
			len += data.length;
		}
		// The ten fixed bytes are the five-byte preamble, two length bytes, cmd, para and
		// checksum, so four data bytes give 14.
		len += 10;
		LogHelper.d("IDCardReader SendData getPacketLen length =" + len);
		return len;
	}
	
	public int getHIDPacketLen() {
		int len = 0;
		if (data != null && data.length>0) {
			len += data.length;
		}
		len += 5;
		LogHelper.d("IDCardReader SendData getPacketLen length =" + len);
		return len;
	}

	/**
	 * 将数据打包
	 * 
	 * @param sbuffer
	 * @return
	 */
	public boolean packet(byte[] sbuffer) {
		checksum = 0;
		int pos = 0;

		// The length field counts cmd, para, data and checksum, so it starts at 3; four data bytes
		// give 7, written big-endian as 0x00, 0x07.
		int size = 3;
		if (data != null  && data.length>0) {
			size += data.length;
		}
		len1 	= (byte) ((size & 0xFF00) >> 8);
		len2 	= (byte) (size & 0xFF);

		checksum ^= len1;
		checksum ^= len2;
		checksum ^= cmd;
		checksum ^= para;
		if (data != null && data.length>0) {
			for (int i = 0; i < data.length; ++i) {
				checksum ^= data[i];
			}
		}
		// Adding the preamble and length bytes gives the full frame size, the same value
		// getPacketLen returns. The checksum fields are already updated before this buffer check,
		// even when it fails.
		size += 7;
		if (sbuffer == null || sbuffer.length < size) {
			LogHelper.e("IDCardReaderSendData unPacket fail, buffer length not enough, length=" + size);
			return false;
		}
		sbuffer[pos++] = (byte) 0xAA;
		sbuffer[pos++] = (byte) 0xAA;
		sbuffer[pos++] = (byte) 0xAA;
		sbuffer[pos++] = (byte) 0x96;
		sbuffer[pos++] = (byte) 0x69;
		
		sbuffer[pos++] = len1;
		sbuffer[pos++] = len2;
		sbuffer[pos++] = cmd;
		sbuffer[pos++] = para;
		if (data != null && data.length>0) {
			System.arraycopy(data, 0, sbuffer, pos, data.length);
			pos += data.length;
		}
		sbuffer[pos++] = checksum;

		return true;
	}

	/**
	 * 将数据打包
	 * 
	 * @param sbuffer
	 * @return
	 */
	public boolean packetHID(byte[] sbuffer) {
		checksum = 0;
		int pos = 0;

		int size = 3;
		if (data != null  && data.length>0) {
			size += data.length;
		}
		len1 	= (byte) ((size & 0xFF00) >> 8);
		len2 	= (byte) (size & 0xFF);

		checksum ^= len1;
		checksum ^= len2;
		checksum ^= cmd;
		checksum ^= para;
		if (data != null && data.length>0) {
			for (int i = 0; i < data.length; ++i) {
				checksum ^= data[i];
			}
		}
		size += 2;
		if (sbuffer == null || sbuffer.length < size) {
			LogHelper.e("IDCardReaderSendData unPacket fail, buffer length not enough, length=" + size);
			return false;
		}
		sbuffer[pos++] = len1;
		sbuffer[pos++] = len2;
		sbuffer[pos++] = cmd;
		sbuffer[pos++] = para;
		if (data != null && data.length>0) {
			System.arraycopy(data, 0, sbuffer, pos, data.length);
			pos += data.length;
		}
		sbuffer[pos++] = checksum;

		return true;
	}
}
