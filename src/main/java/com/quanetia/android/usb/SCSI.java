package com.quanetia.android.usb;

import android.content.Context;

import com.quanetia.android.constant.SdkException;

public class SCSI {
	private String TAG = "SCSI";
	
	private UsbHost usbHost = new UsbHost();
	
	/**
	 * function :SCSI Open(When opening the USB device, you may promptly allowed to access USB permissions, after the initialization The
	 * result will be returned to the initialization code) param:context result:true or false
	 * @throws SdkException 
	 */
	public boolean scsiOpen(Context context) throws SdkException 
	{
		return usbHost.UsbOpenDevice(context);
	}
	/**
	 * function : SCSI Close param:null result:null
	 */
	public void scsiClose() 
	{
		usbHost.UsbCloseDevice();
	}
	/**
	 * function : SCSI Transmit param:CDB dir len result:true or false
	 * @throws SdkException 
	 */
	public boolean scsiTransmit(byte[] CDB, int Dir, byte[] Data, int TimeOut) throws SdkException {
		byte[] scsiSent = new byte[31];
		byte[] scsiRecive = new byte[13];

		// build 31(0x1F) bytes to sent, command structures SCSI
		// spec:little-endian signature
		scsiSent[0] = 0x55;
		scsiSent[1] = 0x53;
		scsiSent[2] = 0x42;
		scsiSent[3] = 0x43;
		// spec:Little-endian tag
		scsiSent[4] = 0x4;
		// Bytes 4 to 7 must equal the tag that scsiParse expects in the reply, so change both
		// together.
		scsiSent[5] = (byte) 0x83;
		scsiSent[6] = 0x57;
		scsiSent[7] = 0x20;
		// spec:Little-endian data transmission length
		scsiSent[8] = 0;
		// Bytes 8 to 11 read little-endian give 0x00000200 = 512 bytes, the data size the read
		// path relies on.
		scsiSent[9] = 2;
		scsiSent[10] = 0;
		scsiSent[11] = 0;
		// spec:Indicates the direction of data transmission that is 0x80
		// read;0x00 write
		scsiSent[12] = (byte) ((Dir & 0x01) << 7);
		scsiSent[13] = 0;
		// spec:CDB length that is 0x0A,very important,each time
		// pre-read information before the real data
		scsiSent[14] = 0xa;
		// CDB DATA
		System.arraycopy(CDB, 0, scsiSent, 15, CDB.length);

		// The CDB is copied at offset 15, so at most 16 bytes fit: 15 + 16 = 31 fills the block,
		// and a longer CDB throws.
		SdkException.LOGD(TAG, "scsiTransmit=====   scsiSent:" + bytesToHexString(scsiSent,0));
		
		// 1.just send SCSI Control Command PC->Device
		if (!usbHost.sentData(scsiSent, TimeOut))
		{
			return false;
		}

		// write command
		if (Dir == 0)
		{
			// 2.send USB CDROM Write format Command(35)+Real data PC->Device
			SdkException.LOGD(TAG, "scsiTransmit=====   proSent:" + bytesToHexString(Data,35));
			if (!usbHost.sentData(Data, TimeOut))
			{
				return false;
			}
			
			// 3.recive SCSI returning packe to PC
			boolean ret = usbHost.receiveData(scsiRecive, TimeOut);
			SdkException.LOGD(TAG, "scsiTransmit=====write===== receiveData:" + bytesToHexString(scsiRecive,0));
			if (ret == false)
			{
				return ret;
			}
			// parse scsi format
			int packeId = scsiParse(scsiRecive);
			if (packeId != 0)
			{
				throw new SdkException(packeId);
			}
		}
		else
		{
			// read command
			// 2.recive data and scis to PC
			boolean packeId = usbHost.receiveData(Data, TimeOut);
			SdkException.LOGD(TAG, "scsiTransmit=====read===== receiveData:" + bytesToHexString(Data,0));
			if (packeId == false)
			{
				return packeId;
			}
			// 3.parse scsi format
			System.arraycopy(Data, 512, scsiRecive, 0, scsiRecive.length);
			int packeid1 = scsiParse(scsiRecive);
			if (packeid1 != 0) 
			{
				SdkException.LOGE(TAG, "scsiTransmit=====read===== scsiParse error :" + bytesToHexString(scsiRecive,0));
				throw new SdkException(packeid1);
			}
		}
		return true;
	}
	/**
	 * function : SCSI Write param:data TimeOut result:true or false
	 * @throws SdkException 
	 */
	public boolean scsiWrite(byte[] Data, int TimeOut) throws SdkException 
	{
		byte[] CDB = new byte[16];
		// write command byte
		CDB[0] = 0x2A;
		CDB[1] = 0;
		CDB[8] = 1;// 0x01 presents one piece of data must be transmitted
		return scsiTransmit(CDB, 0, Data, TimeOut);
	}
	/**
	 * function : SCSI read param:data TimeOut result:true or false
	 * @throws SdkException 
	 */
	public boolean scsiRead(byte[] Data, int TimeOut) throws SdkException 
	{
		byte[] CDB = new byte[16];
		// read command
		CDB[0] = 0x28;
		CDB[1] = 0;
		CDB[8] = 1;
		return scsiTransmit(CDB, 1, Data, TimeOut);
	}
	
	/*****************************************************************************************/
	/*
	 * fun: bytesToHexString 
	 * To convert byte to hexadecimal string print
	 * param: byte
	 * return : string
	 */
	private static String bytesToHexString(byte[] src,int num){
		  // Null or empty input gives null. A num of 0 means the whole array, and a num beyond the
		  // array length throws. Each byte prints as two lowercase hex digits and a space, for
		  // example 0x0A as "0a ".
		  StringBuilder stringBuilder = new StringBuilder("");
		  if (src == null || src.length <= 0) {
		    return null;
		  }
		  if(num==0){
			  num= src.length;
		  }
		  
		  for (int i = 0; i < num ; i++) {
		    int v = src[i] & 0xFF;
		    String hv = Integer.toHexString(v);
		    if (hv.length() < 2) {
		      stringBuilder.append(0);
		    }
		    stringBuilder.append(hv+" ");
		  }
		  return stringBuilder.toString();
		} 
	/*
	 * fun: scsiParse SCSI format parse
	 * param: HEX
	 * return : error message
	 */
	private int scsiParse(byte[] data) {
		// The status signature differs from the command signature only in byte 3, and the tag
		// bytes must match those sent. Returns the status byte (0 on success), or -1 when the
		// header does not match.
		if (data[0] == 0x55 && data[1] == 0x53 && data[2] == 0x42 && data[3] == 0x53 && data[4] == 0x04
				&& data[5] == (byte) 0x83 && data[6] == 0x57 && data[7] == 0x20) 
		{
			return data[12];
		}
		else
		{
			return -1; // failed return -1;
		}
	}
	/*****************************************************************************************/
}
