/*
 * Drives a USB-attached controller board over SCSI transfers. protocolTransmit turns each
 * operation into a framed request and writes it with scsiWrite; protocolParse checks the reply's
 * header and sequence number before copying its payload. On top of that sit GPIO pins (locks,
 * alarm, LEDs, power, buttons, door sensors), a BCD real-time clock, a watchdog, battery voltage
 * readings, Wiegand in and out, three UARTs with 500-byte chunking, an RFID reader reached through
 * one UART, and firmware upload from a HEX file. openDevice or openDeviceEx must succeed first,
 * because protocolTransmit throws -1500 while deviceOpen is false. Card methods also need
 * RFIDModuleInit to have set rfidInit and the UART number, and every transfer shares the sequence
 * number.
 */
package com.quanetia.android.device;

import android.content.Context;
import android.util.Log;

import com.quanetia.android.constant.SdkException;
import com.quanetia.android.usb.SCSI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class Device {
	private static final String TAG = "USB_Device";
	/**
	 * Transport for every request frame. openDeviceEx or openDeviceUpgrade opens it and
	 * closeDevice closes it.
	 */
	private SCSI scsiDevice = new SCSI();
	/**
	 * Gate checked by the four-argument protocolTransmit: while false, every command throws -1500.
	 * It is set from scsiOpen's result and cleared before scsiClose.
	 */
	private boolean deviceOpen = false;
	/**
	 * UART (1 to 3) that card commands use. Only RFIDModuleInit writes it; the default is 1.
	 */
	private int uartNumberTmp = 1;
	/**
	 * True only after RFIDModuleInit recognised a reader type. checkCard, readBlock, writeBlock
	 * and setSectorKeyA throw -1500 while it is false.
	 */
	private boolean rfidInit = false;
	/**
	 * Sequence number put in byte 3 of each request; the reply must echo it. It advances only
	 * after a reply parses, so after a failed exchange the next request reuses it. As a byte it
	 * wraps from 127 to -128, which still matches the reply byte because both sides are
	 * sign-extended the same way.
	 */
	private byte number = 0x00;
	
	private Context appContext;
	
	public Device(Context context) {
		appContext = context;
	}

	public boolean openDevice() throws SdkException {
		// Opens the transport, resets the GPIO pins to their start state, then probes for an RFID
		// reader on UART1. The probe's result is only logged, so a missing reader does not fail
		// the open, but it does leave rfidInit false.
		synchronized (this) {
			// 打开设备
			openDeviceEx();
			if (deviceOpen) {
				// 设置GPIO管脚为默认状态
				if (!setGPIOProDefault()) {
					return false;
				}
				SdkException.LOGE(TAG, "openDevice=====Device open success.RFID init:" + RFIDModuleInit(1));
			}
			return deviceOpen;
		}
	}

	/**
	 * A second call returns true without touching the transport. After scsiOpen succeeds, the MCU
	 * version query serves as the link test; deviceOpen stays true when either exception below is
	 * thrown.
	 */
	public boolean openDeviceEx() throws SdkException {
		synchronized (this) {
			if (deviceOpen) {
				return true;
			} else {
				if (appContext == null) {
					return false;
				}
				deviceOpen = scsiDevice.scsiOpen(appContext);

				if (deviceOpen) {
					byte version[] = new byte[30];
					if (getMcuVersion(version) <= 0) {
						throw new SdkException(-1500);// 返回错误值:-1500
					}
					String verStr = new String(version);
					SdkException.LOGE(TAG, "openDevice=====getMcuVersion:" + verStr);
					// -1509 is thrown when the version text contains "BOOT" at any position after
					// its first character.
					if (verStr.indexOf("BOOT") > 0) {
						throw new SdkException(
								-1509);// 返回错误值:-1509,在BOOT模式下
					}
					SdkException.LOGE(TAG, "openDevice=====Device open success.");
				}

				return deviceOpen;
			}
		}
	}

	/**
	 * 函数功能：关闭设备 函数参数：无 返回值：无
	 */
	public void closeDevice() {
		// deviceOpen is cleared before scsiClose so later calls are rejected by protocolTransmit.
		// Closing a closed device does nothing.
		synchronized (this) {
			if (deviceOpen) {
				deviceOpen = false;
				scsiDevice.scsiClose();
				SdkException.LOGE(TAG, "Device close success");
			}
		}
	}

	/**
	 * 函数功能：获取MCU版本号 函数参数：mcuVersion 接收版本号的缓冲区 返回值：接收到的数据长度，小于0为失败
	 */
	public int getMcuVersion(byte mcuVersion[]) throws SdkException {
		synchronized (this) {
			// Command 0x00/0x01 with no payload. The reply payload is copied into mcuVersion and
			// its length returned; a buffer too small for the reply makes every read fail to
			// parse, ending in -1502.
			int res = protocolTransmit((byte)0x00, (byte)0x01, null, mcuVersion);
			SdkException.LOGD(TAG, "getMcuVersion=====res:" + bytesToHexString(mcuVersion) + "========string:" + new String(mcuVersion));
			return res;
		}
	}

	/**
	 * 函数功能：设置GPIO管脚模式及状态 函数参数： gpioIndex GPIO管脚（1-12）对应
	 * gpioMode 管脚模式（0:输入，1:输出） gpioPro 管脚状态（0:低，1:高）;输入无效 返回值：true 成功 false 失败
	 */
	public synchronized boolean setGPIOPro(int gpioIndex, int gpioMode, int gpioPro) throws SdkException {
		// Payload is pin, mode and level, one byte each, sent as command 0x03/0x02. Any
		// non-negative transfer result counts as success.
		byte ctrlBuff[] = { (byte) gpioIndex, (byte) gpioMode, (byte) gpioPro };
		int res = protocolTransmit((byte) 0x03, (byte) 0x02, ctrlBuff, null);
		if (res < 0)
			return false;
		else
			return true;
	}

	/**
	 * 函数功能：设置GPIO管脚状态 函数参数： gpioIndex GPIO管脚（1-12）对应 gpioStatus 管脚状态（0:低，1:高）返回值：true 成功 false 失败
	 */
	public boolean setGPIOStatus(int gpioIndex, int gpioStatus) throws SdkException {
		synchronized (this) {
			// Payload is pin then level, sent as command 0x03/0x01. The named setters route here:
			// alarm pin 1, USB power 7, fingerprint power 8, locks 9 and 10, LED 11, infrared LED
			// 3.
			byte cmdBuff[] = { (byte) gpioIndex, (byte) gpioStatus };
			boolean ret = true;
			int res = protocolTransmit((byte) 0x03, (byte) 0x01, cmdBuff, null);
			if (res < 0)
				ret = false;
			else
				ret = true;

			return ret;
		}
	}

	/**
	 * 函数功能：获取GPIO管脚状态信息 函数参数：gpioIndex GPIO管脚（1-12）对应 返回值： 0 管脚状态低 1 管脚状态高
	 * 数据传输失败时抛出-1502
	 */
	public int getGPIOStatus(int gpioIndex) throws SdkException {
		synchronized (this) {
			// The request carries the pin and a zero placeholder, and the level is read from the
			// second reply byte: a reply whose second byte is 01 gives 1. The getters use pins 6
			// and 5 for the buttons, 2 for the alarm key, and 4 and 12 for the door sensors.
			byte cmdBuff[] = { (byte) gpioIndex, (byte) (0x00) };
			byte backBuff[] = new byte[2];

			int res = protocolTransmit((byte) 0x03, (byte) 0x00, cmdBuff, backBuff);
			if (res < 0) {
				throw new SdkException(-1502);
			}else{
				return (int)backBuff[1];
			}
		}
	}

	/**
	 * 函数功能：MCU加密后指令安全通信数据设置
	 * 函数参数：encryData 加密后的指令安全通信数据（6Byte）
	 * 返回值：true 成功 false 失败
	 */
	public boolean setEncryptData(byte encryData[]) throws SdkException {
		synchronized (this) {
			// Length is checked before anything is sent: anything other than 6 bytes throws -1503.
			if (encryData.length != 6)
				throw new SdkException(-1503);//返回错误值:-1503

			int res = protocolTransmit((byte) 0x00, (byte) 0x04, encryData, null);
			SdkException.LOGD(TAG, "setEncryptData=====res:" + bytesToHexString(encryData));
			if (res < 0)
				return false;
			else
				return true;
		}
	}

	/**
	 * 函数功能：向看门狗喂狗
	 * 函数参数：无
	 * 返回值：true 成功 , false 传输失败；应答异常时抛出-1508
	 */	
	public boolean watchdog() throws SdkException {
		synchronized (this) {
			byte back[] = new byte[2];
			int res = protocolTransmit((byte)0x00,(byte)0x02,null,back);
			if (res < 0)
				return false;
			// A failed transfer returns false, but a reply whose first byte is not 0x01 throws
			// -1508.
			if (back[0] != 0x01)
				throw new SdkException(-1508);//返回错误值:-1508

			return true;
		}
	}

	/**
	 * 函数功能：设置看门狗时间
	 * 函数参数：time 看门狗时间 范围[0x0000 , 0xffff]
	 * 返回值：true 成功 false 失败
	 */
	public boolean setWatchdogTime(int time) throws SdkException {
		synchronized (this) {
			boolean res = true;
			// Splits the low 16 bits into big-endian bytes: 1000 (0x03E8) becomes 0x03, 0xE8. Bits
			// above 16 are dropped.
			byte cmdBuff[] = { (byte) ((time & 0xff00) >> 8), (byte) (time & 0x00ff) };

			int flag = protocolTransmit((byte) 0x07, (byte) 0x00, cmdBuff, null);
			if (flag < 0)
				res = false;

			return res;
		}
	}

	/**
	 * 函数功能：设置RTC时间
	 * 函数参数：time 当前时间 举例:2016-07-04 10:20:00
	 * 返回值：true 成功，其他失败
	 */
	public boolean setRTC(int year, int month, int day, int hour, int minute,int second) throws SdkException {
		synchronized (this) {
			boolean ret = true;
			// The fields are joined and parsed with a non-lenient format. Impossible dates such as
			// month 13 or 2017-2-29 therefore return false before anything is sent.
			String inputDate = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":"	+ second;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);// 进行严格的时间检查
			Calendar cal = Calendar.getInstance();

			try {
				format.setLenient(false);
				cal.setTime(format.parse(inputDate));
			} catch (ParseException e) {
				Log.e(TAG, "setRTC----------invalid Date----------");
				e.printStackTrace();
				return false;
			}

			int w = cal.get(Calendar.DAY_OF_WEEK);
			// Calendar numbers Sunday as 1, so weekDay runs from 0 (Sunday) to 6 (Saturday).
			int weekDay = w - 1;
			int intY, intM, intD, intH, intMin, intS;
			// Each field is packed as BCD, tens in the high nibble and units in the low. 2016
			// becomes 16 and then 0x16; minute 45 becomes 0x45. The year is stored relative to
			// 2000, so only 2000 to 2099 fit in one byte.
			intY = (((year - 2000) / 10) << 4) | ((year - 2000) % 10);
			intM = ((month / 10) << 4) | (month % 10);
			intD = ((day / 10) << 4) | (day % 10);
			// Hour is BCD with bit 0x80 also set: 10 o'clock becomes 0x90.
			intH = ((hour / 10) << 4) | (hour % 10) | 0x80;
			intMin = ((minute / 10) << 4) | (minute % 10);
			intS = ((second / 10) << 4) | (second % 10);

			SdkException.LOGD(TAG, "setRTC=====intY: " + intY + "  intM: " + intM + "  intD: " + intD + "  intH: " + intH
					+ "  intMin: " + intMin + "  intS: " + intS + "  weekDay: " + weekDay);
			// Wire order is seconds, minutes, hours, weekday, day, month, year.
			byte buff[] = new byte[7];
			buff[0] = (byte) intS;
			buff[1] = (byte) intMin;
			buff[2] = (byte) intH;
			buff[3] = (byte) weekDay;
			buff[4] = (byte) intD;
			buff[5] = (byte) intM;
			buff[6] = (byte) intY;

			int res = protocolTransmit((byte) 0x02, (byte) 0x00, buff, null);
			SdkException.LOGD(TAG, "setRTC=====res:" + bytesToHexString(buff));
			if (res < 0)
				ret = false;
			else
				ret = true;

			return ret;
		}
	}

	/**
	 * 函数功能：获取RTC时间
	 * 函数参数：无
	 * 返回值：返回当前RTC的时间，失败返回null
	 */
	public int[] getRTC() throws SdkException {
		synchronized (this) {
			byte timeBuf[] = new byte[7];
			int time[] = new int[7];

			// Only a reply carrying payload (result above 0) is decoded; otherwise null is
			// returned.
			if (protocolTransmit((byte) 0x02, (byte) 0x01, null, timeBuf) > 0) {
				SdkException.LOGE(TAG, "get RTC: " + bytesToHexString(timeBuf));

				for (int i = 6; i >= 0; i--) {
					// BCD decoding per byte: 0x59 gives 5*10+9 = 59. Indices follow the reply's
					// byte order.
					time[i] = ((timeBuf[i] >> 4) * 10) + (timeBuf[i] & 0x0f);// 得到此位对应的十进制数
				}

				return time;
			}

			return null;
		}
	}

	/**
	 * 函数功能：设置锁1状态
	 * 函数参数：lockStatus 锁状态 0:关闭 1:打开
	 * 返回值：true 成功 false 失败
	 */
	public boolean setLock1(int lockStatus) throws SdkException {
		synchronized (this) {
			return setGPIOStatus(9, lockStatus);
		}
	}

	/**
	 * 函数功能：设置锁2状态
	 * 函数参数：lockStatus 锁状态 0:关闭 1:打开
	 * 返回值：true 成功 false 失败
	 */
	public boolean setLock2(int lockStatus) throws SdkException {
		synchronized (this) {
			return setGPIOStatus(10, lockStatus);
		}
	}

	/**
	 * 函数功能：设置报警状态
	 * 函数参数：alarmStatus 蜂鸣器状态 0:关闭 1:打开
	 * 返回值：true 成功 false 失败
	 */
	public boolean setAlarm(int alarmStatus) throws SdkException {
		synchronized (this) {
			return setGPIOStatus(1, alarmStatus);
		}
	}

	/**
	 * 函数功能：设置指纹头电源状态
	 * 函数参数：fpPowerStatus 指纹头电源状态 0:关闭 1:打开
	 * 返回值：true 成功 false 失败
	 */
	public boolean setFPPower(int fpPowerStatus) throws SdkException {
		synchronized (this) {
			return setGPIOStatus(8, fpPowerStatus);
		}
	}

	/**
	 * 函数功能：设置USB电源状态
	 * 函数参数：usbPowerStatus USB电源状态 0:关闭 1:打开
	 * 返回值：true 成功 false 失败
	 */
	public boolean setUSBPower(int usbPowerStatus) throws SdkException {
		synchronized (this) {
			return setGPIOStatus(7, usbPowerStatus);
		}
	}

	/**
	 * 函数功能：设置指示灯状态
	 * 函数参数：lightStatus 指示灯状态 0:关闭 1:打开
	 * 返回值：true 成功 false 失败
	 */
	public boolean setLED(int lightStatus) throws SdkException {
		synchronized (this) {
			return setGPIOStatus(11, lightStatus);
		}
	}

	/**
	 * 函数功能：设置红外灯状态
	 * 函数参数：irLightStatus 指示灯状态 0:关闭 1:打开
	 * 返回值：true 成功 false 失败
	 */
	public boolean setInfraredLED(int irLightStatus) throws SdkException {
		synchronized (this) {
			return  setGPIOStatus(3, irLightStatus);
		}
	}

	/**
	 * 函数功能：获取按键1的状态信息
	 * 函数参数：无
	 * 返回值：按键状态 0 未按下 1 按下
	 */
	public int getBUT1() throws SdkException {
		synchronized (this) {
			return getGPIOStatus(6);
		}
	}

	/**
	 * 函数功能：获取按键2的状态信息
	 * 函数参数：无
	 * 返回值：按键状态 0 未按下 1 按下
	 */
	public int getBUT2() throws SdkException {
		synchronized (this) {
			return getGPIOStatus(5);
		}
	}

	/**
	 * 函数功能：获取报警信号的状态信息
	 * 函数参数：无
	 * 返回值：按键状态 0 无效 1 有效
	 */
	public int getAlarmKey() throws SdkException {
		synchronized (this) {
			return getGPIOStatus(2);
		}
	}

	/**
	 * 函数功能：获取门磁1的状态信息
	 * 函数参数：无
	 * 返回值：按键状态 0 未插入 1 插入
	 */
	public int getSensor1() throws SdkException {
		synchronized (this) {
			return getGPIOStatus(4);
		}
	}

	/**
	 * 函数功能：获取门磁2的状态信息
	 * 函数参数：无
	 * 返回值：按键状态 0 未插入 1 插入
	 */
	public int getSensor2() throws SdkException {
		synchronized (this) {
			return getGPIOStatus(12);
		}
	}

	/**
	 * 函数功能：设置电池电压采集周期
	 * 函数参数：mSec 电池采集周期 范围[0x0000 , 0xffff]
	 * 返回值：true 成功 false 失败
	 */
	public boolean setADAcquisitionCycle(int mSec) throws SdkException {
		synchronized (this) {
			boolean res = true;
			// Period is sent as two big-endian bytes from the low 16 bits of mSec.
			byte cmdBuff[] = { (byte) ((mSec & 0xff00) >> 8), (byte) (mSec & 0x00ff) };

			int flag = protocolTransmit((byte) 0x01, (byte) 0x00, cmdBuff, null);
			if (flag < 0)
				res = false;

			return res;
		}
	}

	/**
	 * 函数功能：获取电池电压
	 * 函数参数：无
	 * 返回值：2个字节的数据
	 */
	public int getADValue() throws SdkException {
		synchronized (this) {
			byte backBuff[] = new byte[2];
			int value = 0x00;

			// Uses the same command and subcommand as setADAcquisitionCycle. The two are told
			// apart only by sending no payload and expecting two reply bytes.
			int res = protocolTransmit((byte) 0x01, (byte) 0x00, null, backBuff);
			if (res >= 0) {
				// Reply is big-endian: bytes 0x0C, 0xE4 give 3300. A failed transfer returns 0,
				// the same as a zero reading.
				value |= ((0xff & backBuff[0]) << 8);
				value |= (0xff & backBuff[1]);
			}

			return value;
		}
	}

	/**
	 * 函数功能：设置串口通信参数
	 * 函数参数：baudrate 波特率,dataBits 数据位（7/8/9）,stopBits 停止位（1/2）,parity 奇偶位（0：None,1：Odd,2： Even）
	 * 返回值：true 成功 false 失败
	 */
	public boolean setRS232OnePro(int baudRate, int dataBits, int stopBits, int parity) throws SdkException {
		synchronized (this) {
			boolean ret = true;
			// The three RS232 groups differ only in the UART number (1, 2, 3). setUARTPro,
			// sentRS232Data and readUARTData map these to commands 0x08, 0x0b and 0x06.
			boolean res = setUARTPro(baudRate, dataBits, stopBits, parity, 1);

			if (res)
				ret = true;
			else
				ret = false;

			return ret;
		}
	}

	/**
	 * 函数功能：数据传输
	 * 函数参数：sendData 待发送的数据
	 * 返回值：true 成功 false 失败
	 */
	public boolean sentRS232OneData(byte sendData[]) throws SdkException {
		synchronized (this) {
			boolean ret = true;

			if (sentRS232Data(sendData, 1))
				ret = true;
			else
				ret = false;

			return ret;
		}
	}

	/**
	 * 函数功能：数据接收
	 * 函数参数：无
	 * 返回值：接收到的数据，无数据时返回null
	 */
	public byte[] readRS232OneData() throws SdkException {
		synchronized (this) {
			// Polls input-status flag index 2 (UART1) up to 10 times, about 10 ms apart. With
			// nothing pending it returns null without reading.
			if(!checkInputStatus(2,10)){
				return null;
			}

			// Receive frames are 501 bytes: a marker byte, then up to 500 data bytes. retDate
			// collects at most 4096 bytes.
			byte retDate[] = new byte[4096];
			byte retDateTmp[] = new byte[501];

			int dataLenTmp;
			int start = 0;
			int length = 0;
			int end = 0;
			do {
				dataLenTmp = protocolTransmit((byte) 0x08, (byte) 0x02, null, retDateTmp);
				if (dataLenTmp > 0) {
					// Returns null once another 500 bytes would pass 4096. Frames starting at 0,
					// 500 and so on up to 3500 are accepted, so eight at most.
					if (start + 500 > retDate.length) {
						return null;
					}
					SdkException.LOGD(TAG, "readRS485Data=====1   " + retDateTmp[0]);
					// 首字节为0xFF表示最后一帧
					if (retDateTmp[0] == (byte) 0xFF) {
						// 直接保存数据
						System.arraycopy(retDateTmp, 1, retDate, start, 500);
						// Final length drops the marker byte: a first frame of 501 and a last
						// frame of 121 give 500 + 121 - 1 = 620 bytes.
						end = start + dataLenTmp - 1;
						length = end;

						byte result[] = new byte[length];
						System.arraycopy(retDate, 0, result, 0, end);// 直接保存数据
						retDate = result;
						SdkException.LOGD(TAG, "readRS485Data========retDate:" + bytesToHexString(retDate));
						SdkException.LOGD(TAG, "readRS485Data=====3");
						break;
					} else {
						SdkException.LOGD(TAG, "readRS485Data=====2   " + retDateTmp[0]);
						// Each non-final frame adds a full 500 bytes, whatever length it reported.
						System.arraycopy(retDateTmp, 1, retDate, start, 500);
						start += 500;
					}
				} else {
					// A failed or empty read discards everything collected and returns null.
					return null;
				}
			} while (true);

			return retDate;
		}
	}

	/**
	 * 函数功能：设置串口通信参数
	 * 函数参数：baudrate 波特率,dataBits 数据位（7/8/9）,stopBits 停止位（1/2）,parity 奇偶位（0：None,1：Odd,2： Even）
	 * 返回值：true 成功 false 失败
	 */
	public boolean setRS232TwoPro(int baudRate, int dataBits, int stopBits, int parity) throws SdkException {
		synchronized (this) {
			boolean ret = true;
			boolean res = setUARTPro(baudRate, dataBits, stopBits, parity, 2);

			if (res)
				ret = true;
			else
				ret = false;

			return ret;
		}
	}

	/**
	 * 函数功能：数据传输
	 * 函数参数：sendData 待发送的数据
	 * 返回值：true 成功 false 失败
	 */
	public boolean sentRS232TwoData(byte sendData[]) throws SdkException {
		synchronized (this) {
			boolean ret = true;

			if (sentRS232Data(sendData, 2))
				ret = true;
			else
				ret = false;

			return ret;
		}
	}

	/**
	 * 函数功能：数据接收
	 * 函数参数：无
	 * 返回值：接受到的数据
	 */
	public byte[] readRS232TwoData() throws SdkException {
		synchronized (this) {
			// UART2's input flag is at index 4. The assembly below repeats readRS232OneData with
			// command 0x0b.
			if(!checkInputStatus(4,10)){
				return null;
			}
			SdkException.LOGE(TAG, "readRS232TwoData=============   ");

			byte retDate[] = new byte[4096];
			byte retDateTmp[] = new byte[501];

			int dataLenTmp;
			int start = 0;
			int length = 0;
			int end = 0;
			do {
				dataLenTmp = protocolTransmit((byte) 0x0b, (byte) 0x02, null, retDateTmp);
				if (dataLenTmp > 0) {
					if (start + 500 > retDate.length) {
						return null;
					}
					SdkException.LOGE(TAG, "readRS485Data=====1   " + retDateTmp[0]);
					// 首字节为0xFF表示最后一帧
					if (retDateTmp[0] == (byte) 0xFF) {
						// 直接保存数据
						System.arraycopy(retDateTmp, 1, retDate, start, 500);
						end = start + dataLenTmp - 1;
						length = end;

						byte result[] = new byte[length];
						System.arraycopy(retDate, 0, result, 0, end);// 直接保存数据
						retDate = result;
						SdkException.LOGE(TAG, "readRS485Data========retDate:" + bytesToHexString(retDate));
						SdkException.LOGE(TAG, "readRS485Data=====3");
						break;
					} else {
						SdkException.LOGE(TAG, "readRS485Data=====2   " + retDateTmp[0]);
						System.arraycopy(retDateTmp, 1, retDate, start, 500);
						start += 500;
					}
				} else {
					return null;
				}
			} while (true);

			return retDate;
		}
	}

	/**
	 * 函数功能：设置串口通信参数
	 * 函数参数：baudrate 波特率,dataBits 数据位（7/8/9）,stopBits 停止位（1/2）,parity 奇偶位（0：None,1：Odd,2： Even）
	 * 返回值：true 成功 false 失败
	 */
	public boolean setRS232ThreePro(int baudRate, int dataBits, int stopBits, int parity) throws SdkException {
		synchronized (this) {
			boolean ret = true;
			boolean res = setUARTPro(baudRate, dataBits, stopBits, parity, 3);

			if (res)
				ret = true;
			else
				ret = false;

			return ret;
		}
	}

	/**
	 * 函数功能：数据传输
	 * 函数参数：sendData 待发送的数据
	 * 返回值：true 成功 false 失败
	 */
	public boolean sentRS232ThreeData(byte sendData[]) throws SdkException {
		synchronized (this) {
			boolean ret = true;

			if (sentRS232Data(sendData, 3))
				ret = true;
			else
				ret = false;

			return ret;
		}
	}

	/**
	 * 函数功能：数据接收
	 * 函数参数：无
	 * 返回值：接收到的数据，无数据时返回null
	 */
	public byte[] readRS232ThreeData() throws SdkException {
		synchronized (this) {
			// UART3's flag is at index 3 and its command is 0x06; otherwise this matches
			// readRS232OneData.
			if(!checkInputStatus(3,10)){
				return null;
			}

			byte retDate[] = new byte[4096];
			byte retDateTmp[] = new byte[501];

			int dataLenTmp;
			int start = 0;
			int length = 0;
			int end = 0;
			do {
				dataLenTmp = protocolTransmit((byte) 0x06, (byte) 0x02, null, retDateTmp);
				if (dataLenTmp > 0) {
					if (start + 500 > retDate.length) {
						return null;
					}
					SdkException.LOGD(TAG, "readRS485Data=====1   " + retDateTmp[0]);
					// 首字节为0xFF表示最后一帧
					if (retDateTmp[0] == (byte) 0xFF) {
						// 直接保存数据
						System.arraycopy(retDateTmp, 1, retDate, start, 500);
						end = start + dataLenTmp - 1;
						length = end;

						byte result[] = new byte[length];
						System.arraycopy(retDate, 0, result, 0, end);// 直接保存数据
						retDate = result;
						SdkException.LOGD(TAG, "readRS485Data========retDate:" + bytesToHexString(retDate));
						SdkException.LOGD(TAG, "readRS485Data=====3");
						break;
					} else {
						SdkException.LOGD(TAG, "readRS485Data=====2   " + retDateTmp[0]);
						System.arraycopy(retDateTmp, 1, retDate, start, 500);
						start += 500;
					}
				} else {
					return null;
				}
			} while (true);

			return retDate;
		}
	}
	
	/**
	 * 函数功能：RFID模块初始化
	 * 函数参数：uartNo 1:UART1 , 2:UART2 , 3:UART3 
	 * 返回值：1：MF，2：ID，3：HID，4:HID\ID\MF
	 * 返回-1501 未检测到RFID模块，返回-1000 设置串口失败
	 */
	public synchronized int RFIDModuleInit(int uartNo) throws SdkException {
		// The chosen UART is kept for every later card command, even when detection fails.
		uartNumberTmp = uartNo;
		// First probe is at 115200 8N1, where only types 1, 3 and 4 are accepted. Type 2 is looked
		// for only after switching to 9600.
		boolean res = setUARTPro(115200, 8, 1, 0, uartNumberTmp);
		SdkException.LOGD(TAG, "setUARTPro(115200, 8, 1, 0)----------------------checkRFIDType--");
		if (res) {
			try {
				// Pauses 200 ms after reconfiguring the port before probing, and 300 ms after the
				// 9600 switch.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			int RFIDType;

			// 测试通信波特率为115200模式下RFID类型
			RFIDType = checkRFIDTypeMethod();
			if (RFIDType == 1 || RFIDType == 3 || RFIDType == 4) {
				rfidInit = true;
				return RFIDType;
			}

			// 如果通信波特率为115200模式下未检测到RFID，则测试通信波特率为9600模式下RFID类型
			res = setUARTPro(9600, 8, 1, 0, uartNumberTmp);
			if (res) {
				SdkException.LOGD(TAG, "setUARTPro(9600, 8, 1, 0)----------------------init  res:" + res);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				RFIDType = checkRFIDTypeMethod();
				if (RFIDType == 2) {
					rfidInit = true;
					return 2;
				} else {
					// Anything other than 2 at 9600 leaves rfidInit false and returns -1501, with
					// the port left at 9600.
					rfidInit = false;
					return -1501; // 返回错误值:-1501
				}
			}

			rfidInit = false;
			return -1501; // 返回错误值:-1501
		}

		rfidInit = false;
		// -1000 means the first port setup failed, so no probe was sent.
		return -1000;
	}

	/**
	 * 函数功能：RFID寻卡
	 * 函数参数：uid 卡片UID 返回值：大于等于0:传输成功，代表UID长度；小于0为错误码，请参考错误码表
	 */
	public int checkCard(byte uid[]) throws SdkException {
		synchronized (this) {
			// Needs a successful RFIDModuleInit. uid must hold at least 4 bytes, or -1503 is
			// thrown.
			if (!rfidInit) {
				throw new SdkException(-1500);// 返回错误值:-1500
			}
			
			if (uid.length < 4) {
				throw new SdkException(-1503);//返回错误值:-1503
			}
			
			// 寻卡命令
			byte sCardCmd[] = new byte[9];
			// Card requests are their own frames, from 0xFF 0xAA to a closing 0xBB. They are sent
			// as UART data through the reader's UART, with sentRS232Data adding its marker byte.
			sCardCmd[0] = (byte) 0XFF;
			sCardCmd[1] = (byte) 0XAA;
			sCardCmd[2] = (byte) 0x00;
			sCardCmd[3] = (byte) 0X03;
			sCardCmd[4] = (byte) 0X25;
			sCardCmd[5] = (byte) 0X26;
			sCardCmd[6] = (byte) 0X00;
			sCardCmd[7] = (byte) 0X00;
			sCardCmd[8] = (byte) 0XBB;

			int dataLen = 0;

			// A send failure maps through error(0xFF) to -4010.
			if (!sentRS232Data(sCardCmd, uartNumberTmp)) {
				SdkException.LOGE(TAG, "checkCard=====sentUARTData failed.");
				return error(0XFF);
			}

			// If no data is flagged on the reader's UART within 10 polls, the result is 0, the
			// same as a zero-length UID.
			if(!checkInputStatus(uartStatusIndex(uartNumberTmp),10)){
				SdkException.LOGE(TAG, "checkCard=====checkInputStatus  failed ");
				return 0;
			}

			byte retDateTmp[] = new byte[50];

			dataLen = readUARTData(retDateTmp, uartNumberTmp);
			SdkException.LOGD(TAG, "checkCard=====retDateTmp:" + bytesToHexString(retDateTmp,10));
			// -86 is 0xAA as a signed byte, so the reply's second byte must be the card frame
			// header.
			if (dataLen < 0 || retDateTmp[1] != -86) {
				// 返回错误值:255
				return error(0XFF);
			}

			// 成功
			if (retDateTmp[4] == (byte) 0x00) {
				// Status byte 4 of 0 means success. Byte 3 counts the status byte plus the UID: 5
				// gives a 4-byte UID copied from offset 5 and cut to uid.length.
				dataLen = retDateTmp[3];
				dataLen = dataLen - 1;
				// Rejects a length that would read past the 50-byte reply, that is, more than 45.
				if (dataLen > retDateTmp.length - 5) {
					return error(0XFF);
				}

				if (dataLen > 0) {
					if (dataLen > uid.length)
						dataLen = uid.length;
					System.arraycopy(retDateTmp, 5, uid, 0, dataLen);
				}
			} else {
				// A non-zero status turns the device's byte 5 into a -40xx code through error().
				return error(0XFF & retDateTmp[5]);
			}

			SdkException.LOGD(TAG, "checkCard=====retDate:" + bytesToHexString(uid,dataLen) + "dataLength:" + dataLen);
			return dataLen;
		}
	}

	/**
	 * 函数功能：读取M1卡块数据
	 * 函数参数：blockIndex 0~63 块索引，buffer 接收数据的缓冲区，key6Byte 认证密码固定为6个字节密钥
	 * 卡内存结构:分为16个扇区,每个扇区4块,每块16Byte,其中第4块为各个扇区控制信息,密码A,控制信息,密码B
	 * 每扇区第4块不能通过此方法读取
	 * 返回值：返回读取到数据的长度
	 */
	public int readBlock(int blockIndex, byte buffer[], byte key6Byte[]) throws SdkException {
		SdkException.LOGD(TAG, "readBlock=====key.length:" + key6Byte.length);
		// Validation runs before the instance lock. The reader must be initialised, the block 0 to
		// 63, the key exactly 6 bytes, and the block not a sector's fourth (index % 4 == 3, such
		// as 3, 7 or 63).
		if (!rfidInit) {
			throw new SdkException(-1500);// 返回错误值:-1500
		}

		// 索引范围必须在0-63之间，每扇区第4块(存储扇区密码及控制信息)不能进行读写操作
		if (blockIndex < 0 || blockIndex > 63 || key6Byte.length != 6||blockIndex % 4 == 3) {
			throw new SdkException(-1503);//返回错误值:-1503
		}

		synchronized (this) {
			// 读取特定块数据命令
			byte sCardCmd[] = new byte[16];

			// Layout: header 0xFF 0xAA, length 0x0A at index 3, block number at 7, the 6-byte key
			// at 8 to 13, check byte at 14, and 0xBB at 15.
			sCardCmd[0] = (byte) 0XFF;
			sCardCmd[1] = (byte) 0XAA;
			sCardCmd[2] = (byte) 0x00;
			sCardCmd[3] = (byte) 0X0A;
			sCardCmd[4] = (byte) 0X20;
			sCardCmd[5] = (byte) 0X00;
			sCardCmd[6] = (byte) 0X01;
			sCardCmd[7] = (byte) blockIndex;
			sCardCmd[8] = (byte) 0x00;
			sCardCmd[9] = (byte) 0x00;
			sCardCmd[10] = (byte) 0x00;
			sCardCmd[11] = (byte) 0x00;
			sCardCmd[12] = (byte) 0x00;
			sCardCmd[13] = (byte) 0x00;
			sCardCmd[14] = (byte) 0X00;
			sCardCmd[15] = (byte) 0XBB;
			System.arraycopy(key6Byte, 0, sCardCmd, 8, key6Byte.length);
			// cardPacketBCCEx XORs bytes 2 through 3 + packet[3] = 13, which is everything between
			// the header and the check byte.
			sCardCmd[sCardCmd.length - 2] = cardPacketBCCEx(sCardCmd);

			int dataLen = 0;

			if (!sentRS232Data(sCardCmd, uartNumberTmp)) {
				return error(0XFF);
			}

			if(!checkInputStatus(uartStatusIndex(uartNumberTmp),10)){
				SdkException.LOGD(TAG, "readBlock=====checkInputStatus  failed ");
				// Returns 0 when the reader flags no reply, the same as zero bytes read.
				return 0;
			}

			byte[] retDateTmp = new byte[50];

			dataLen = readUARTData(retDateTmp, uartNumberTmp);
			if (dataLen < 0 || retDateTmp[1] != -86) {
				return error(0XFF);
			}

			// 成功
			if (retDateTmp[4] == (byte) 0x00) {
				// 得到有效数据长度
				dataLen = retDateTmp[3] - 1 - 4;
				// Block data starts at offset 9, after the status byte and four more bytes. Length
				// byte 21 therefore yields 21 - 5 = 16 bytes; more than 41 is rejected, and the
				// copy is cut to buffer.length.
				if (dataLen > retDateTmp.length - 9) {
					return error(0XFF);
				}
				if (dataLen > buffer.length)
					dataLen = buffer.length;

				if (dataLen > 0)
					System.arraycopy(retDateTmp, 9, buffer, 0, dataLen);
			} else {
				// Unlike checkCard, a non-zero card status is thrown as an SdkException carrying
				// the mapped code.
				throw new SdkException(error(0XFF & retDateTmp[5]));
			}
			
			SdkException.LOGD(TAG, "readBlock=====retDate:" + bytesToHexString(buffer) + "dataLength:" + dataLen);
			return dataLen;
		}
	}

	/**
	 * 函数功能：写卡
	 * 函数参数：blockIndex 块索引，每个扇区第4块存储扇区控制信息，不能通过此方法写入
	 * writeBuff 待写的卡块数据,最多16字节,不足的用0x00补齐 
	 * key6Byte 认证密码固定为6个字节密钥
	 * 卡内存结构:分为16个扇区,每个扇区4块,每块16Byte,其中第4块为各个 扇区控制信息,密码A,控制信息,密码B
	 * 返回数据：返回写入卡的长度
	 */
	public int writeBlock(int blockIndex, byte writeBuff[], byte key6Byte[]) throws SdkException {
		if (!rfidInit) {
			throw new SdkException(-1500);// 返回错误值:-1500
		}
		
		// Only the fourth-block rule is checked here; writeAnyBlockMF checks block range, key
		// length and data size.
		if (blockIndex % 4 == 3) {
			throw new SdkException(-1503);//返回错误值:-1503
		}
		
		synchronized (this) {
			// With a null pSize, the reply's data length is returned without copying any data.
			return writeAnyBlockMF(blockIndex, key6Byte, writeBuff, null);
		}
	}

	/**
	 * 函数功能：修改扇区密码A
	 * 函数参数：nOldKeySector 扇区号,oldKey6Byte 相应扇区原密码固定为6个字节密钥,newKey6Byte 相应扇区新密码固定为6个字节密钥
	 * 返回数据：返回写入卡的长度
	 */
	public int setSectorKeyA(int nOldKeySector, byte oldKey6Byte[], byte newKey6Byte[]) throws SdkException {
		if (!rfidInit) {
			throw new SdkException(-1500);// 返回错误值:-1500
		}
		
		// Sector must be 0 to 15, and both keys exactly 6 bytes.
		if (nOldKeySector < 0 || nOldKeySector > 15 || oldKey6Byte.length != 6||newKey6Byte.length != 6) {
			throw new SdkException(-1503);//返回错误值:-1503
		}

		synchronized (this) {
			// 控制块：新密码A、访问控制字节、密码B
			byte writeBuf[] = new byte[16];

			// Builds a whole fourth block: the new key at 0 to 5, four fixed bytes at 6 to 9, and
			// 0xFF at 10 to 15. It is written after authenticating with the old key.
			System.arraycopy(newKey6Byte, 0, writeBuf, 0, 6);
			writeBuf[6] = (byte) 0xFF;
			writeBuf[7] = (byte) 0x07;
			writeBuf[8] = (byte) 0X80;
			writeBuf[9] = (byte) 0X69;
			Arrays.fill(writeBuf, 10, 16, (byte) 0xff);

			// Sector n's fourth block is 4n + 3, so sector 2 writes block 11.
			return writeAnyBlockMF(((nOldKeySector * 4) + 3), oldKey6Byte, writeBuf, null);
		}
	}
	
	/**
	 * Writes any block, fourth blocks included, through the reader's UART and returns the length
	 * of reply data after the status byte. The block must be above 0, the key 6 bytes and the data
	 * at most 16 bytes.
	 */
	private int writeAnyBlockMF(int blockNo, byte[] keyX, byte[] writeBuf, byte[] pSize) throws SdkException {
		if (blockNo <= 0||keyX.length != 6||writeBuf.length > 16) {
			throw new SdkException(-1503);//返回错误值:-1503
		}
		
		// The body is built without its leading 0xFF so that cardPacketBCC's indices start at the
		// length byte. It is then shifted into packet_tmp behind the 0xFF.
		byte packet[] = new byte[31];
		byte packet_tmp[] = new byte[32];
		packet_tmp[0] = (byte) 0XFF;

		// Copying into a zeroed 16-byte array pads short data: given 4 bytes, 12 trailing zeros
		// are written.
		byte writeBuffTmp[] = new byte[16];
		System.arraycopy(writeBuf, 0, writeBuffTmp, 0, writeBuf.length);

		packet[0] = (byte) 0XAA;
		packet[1] = (byte) 0x00;
		// 0x1A = 26 counts bytes 3 through 28 (command, options, block, key, data). cardPacketBCC
		// uses it to XOR packet[1] through packet[29], and slot 29 is still zero at that point.
		packet[2] = (byte) 0x1A;
		packet[3] = (byte) 0x21;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x01;
		packet[6] = (byte) blockNo;
		System.arraycopy(keyX, 0, packet, 7, keyX.length);
		System.arraycopy(writeBuffTmp, 0, packet, 13, writeBuffTmp.length);
		packet[packet.length - 2] = cardPacketBCC(packet);
		packet[packet.length - 1] = (byte) 0XBB;
		System.arraycopy(packet, 0, packet_tmp, 1, packet.length);

		int dataLen = 0;

		if (!sentRS232Data(packet_tmp, uartNumberTmp)) {
			return error(0XFF);
		}

		if(!checkInputStatus(uartStatusIndex(uartNumberTmp),10)){
			SdkException.LOGD(TAG, "writeAnyBlockMF=====checkInputStatus  failed ");
			// Returns 0 when the reader flags no reply.
			return 0;
		}

		byte[] retDateTmp = new byte[50];

		dataLen = readUARTData(retDateTmp, uartNumberTmp);
		if (dataLen < 0 || retDateTmp[1] != -86) {
			return error(0XFF);
		}
		// 成功
		if (retDateTmp[4] == (byte) 0x00) {
			// Reply data follows the status byte and is length byte minus 1 long; it is copied
			// from offset 5 only when pSize is given.
			dataLen = retDateTmp[3] - 1;
			if (dataLen > retDateTmp.length - 5) {
				return error(0XFF);
			}
			if (pSize != null && dataLen > pSize.length) {
				dataLen = pSize.length;
			}
			if (dataLen > 0) {
				if (pSize != null)
					System.arraycopy(retDateTmp, 5, pSize, 0, dataLen);
				SdkException.LOGD(TAG, "writeAnyBlockMF=====retDate:" + bytesToHexString(pSize,dataLen) + "dataLength:" + dataLen);
			}
		} else {
			throw new SdkException(error(0XFF & retDateTmp[5]));
		}

		return dataLen;
	}
	
	/**
	 * Turns each pair of hex digits into a byte, so "10FF" becomes {0x10, 0xFF}. An odd trailing
	 * digit is ignored, and a non-hex pair makes Integer.decode throw NumberFormatException.
	 */
	private static byte[] hexStr2Bytes(String hex) {

		int len = (hex.length() / 2);

		byte[] result = new byte[len];

		char[] achar = hex.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (Integer.decode("0x" + achar[pos] + achar[pos + 1]).intValue() & 0xff);
		}
		return result;
	}

	/**
	 * Same open sequence as openDeviceEx, except that a version string containing "BOOT" is
	 * accepted, so a board in BOOT mode can be opened for flashing.
	 */
	private boolean openDeviceUpgrade() throws SdkException {
		synchronized (this) {
			if (deviceOpen) {
				return true;
			} else {
				if (appContext == null) {
					return false;
				}
				boolean openResult = deviceOpen = scsiDevice.scsiOpen(appContext);

				if (openResult) {
					byte version[] = new byte[30];

					if (getMcuVersion(version) <= 0) {
						throw new SdkException(
								-1500);// 返回错误值:-1500
					}

					SdkException.LOGD(TAG, "openDeviceUpgrade=====Version:" + new String(version));
				}
				return openResult;
			}
		}
	}

	/**
	 * Parses the HEX file into a flat image and sends a 4-byte header. It then sends the image in
	 * 500-byte frames, each tried twice, and finally asks for the result; any failed step returns
	 * false.
	 */
	public boolean firmwareUpgrade(String filePath) throws IOException, SdkException {
		synchronized (this) {
			// 打开设备用于升级
			if (!openDeviceUpgrade()) {
				return false;
			}

			File fileTmp = new File(filePath);
			// A missing path or a directory throws FileNotFoundException.
			if (!fileTmp.exists() || fileTmp.isDirectory()) {
				throw new FileNotFoundException();
			}

			byte totalBuffer[] = hexFileAnalyse(filePath);

			int fileLenthTmp = totalBuffer.length;
			byte filePro[] = new byte[4];
			// Header bytes 0 and 1 are the low 16 bits of the image length, big-endian: 20000
			// bytes gives 0x4E, 0x20.
			filePro[0] = (byte) ((fileLenthTmp & 0xff00) >> 8);
			filePro[1] = (byte) (fileLenthTmp & 0x00ff);
			byte crc = calc_checksum(totalBuffer, totalBuffer.length);
			filePro[2] = (byte) ((crc & 0xff00) >> 8);
			filePro[3] = (byte) (crc & 0x00ff);

			// 1234 bytes gives two full frames and a remainder of 234.
			int dataQ = totalBuffer.length / 500;
			int dataR = totalBuffer.length % 500;
			byte[] buffer = new byte[500];// 数据
			SdkException.LOGD(TAG, "firmwareUpgrade=====fileLenthTmp:" + fileLenthTmp + "  fileBuf.length="
					+ totalBuffer.length + "  dataQ:" + dataQ + "  dataR:" + dataR + " filePro:"
					+ bytesToHexString(filePro));
			if (sentFirmwarePro(filePro)) {
				for (int i = 0; i < dataQ; i++) {
					System.arraycopy(totalBuffer, i * 500, buffer, 0, 500);
					SdkException.LOGD(TAG, "firmwareUpgrade=====dataQ:" + dataQ + "   i=" + i);
					// A failed frame is re-sent once with the same data; a second failure aborts.
					// Replacing the buffer with a zeroed one after each sent frame pads the
					// remainder frame to 500 bytes, e.g. 234 data bytes and 266 zeros.
					if (sentFirmwareData(buffer)) {
						buffer = new byte[500];
						continue;
					} else {
						if (sentFirmwareData(buffer)) {
							buffer = new byte[500];
							continue;
						}
					}

					return false;
				}

				if (dataR > 0) {
					System.arraycopy(totalBuffer, dataQ * 500, buffer, 0, dataR);
					SdkException.LOGD(TAG, "firmwareUpgrade=====");
					if (sentFirmwareData(buffer)) {
						buffer = new byte[500];
					} else {
						if (!sentFirmwareData(buffer)) {
							return false;
						}
					}
				}

				// getFirmwareResult waits 100 ms after its request and succeeds only when the
				// first reply byte is 0x00.
				if (getFirmwareResult()) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Reads Intel HEX-style lines into one flat image. Record addresses are ignored: data records
	 * are appended in file order into a 65536-byte scratch array.
	 */
	private byte[] hexFileAnalyse(String path) throws IOException, SdkException {
		byte[] dateTmp = new byte[65536];
		byte[] dateRet = null;

		FileInputStream fisTmp = new FileInputStream(path);
		InputStreamReader inputStreamReaderTmp = new InputStreamReader(fisTmp, "UTF-8");
		BufferedReader readerTmp = new BufferedReader(inputStreamReaderTmp);
		try {

		String line;
		int index = 0;

		line = readerTmp.readLine();
		// An empty file passes this check and yields an empty image, while a first line not
		// starting with ':' throws -1507. The first line serves only this check; the loop parses
		// from the second line.
		if (line != null && !line.startsWith(":")) {
			readerTmp.close();
			inputStreamReaderTmp.close();
			fisTmp.close();

			throw new SdkException(-1507);//返回错误值:-1507
		}

		while ((line = readerTmp.readLine()) != null) {
			// Drops the leading ':'. In the decoded record, byte 0 is the data count and byte 3
			// the record type; only type 0x00 is kept, with its data taken from byte 4.
			String read = line.substring(1, line.length());
			byte dateInfo[] = hexStr2Bytes(read);

			// 只保存数据记录
			if (dateInfo[3] == 0x00) {
				System.arraycopy(dateInfo, 4, dateTmp, index, dateInfo[0]);
				index += dateInfo[0];
			}
		}

		dateRet = new byte[index];
		System.arraycopy(dateTmp, 0, dateRet, 0, index);

		readerTmp.close();
		inputStreamReaderTmp.close();
		fisTmp.close();
		return dateRet;
		} finally {
			readerTmp.close();
		}
	}

	private boolean sentFirmwarePro(byte fileProBuf[]) throws SdkException {
		// The header goes through the retrying four-argument transfer. Data frames use the timed
		// variant with a 10 ms pause before reading.
		int res = protocolTransmit((byte) 0x09, (byte) 0x00, fileProBuf, null);
		if (res >= 0) {
			return true;
		}
		return false;
	}

	private boolean sentFirmwareData(byte fileProBuf[]) throws SdkException {
		return protocolTransmit((byte) 0x09, (byte) 0x01, fileProBuf, null,10);
	}

	private boolean getFirmwareResult() throws SdkException {
		byte datebuff[] = new byte[1 + 1];
		// 等待0.1秒
		boolean flag = protocolTransmit((byte) 0x09, (byte) 0x02, null, datebuff,100);
		if (flag) {
			return datebuff[0] == 0x00;
		}

		return flag;
	}

	/**
	 * 函数功能：设置韦根输出格式
	 * 函数参数：flag 韦根标准; byteOfBit 韦根位宽bit; intervalTime 数据输出间隔mSec
	 * 返回值：true 目标值设置成功，否则为失败
	 */
	public boolean setWiegandOutProperty(int flag, int byteOfBit, int intervalTime) throws SdkException {
		synchronized (this) {
			// Payload order differs from parameter order: flag, then interval as big-endian 16
			// bits, then bit width. For example, flag 1, 26 bits and 100 ms give 01 00 64 1A.
			byte data[] = new byte[1 + 2 + 1];
			data[0] = (byte) (flag & 0xff);
			data[1] = (byte) ((intervalTime & 0xff00) >> 8);
			data[2] = (byte) (intervalTime & 0xff);
			data[3] = (byte) (byteOfBit & 0xff);

			return (protocolTransmit((byte) 0x04, (byte) 0x01, data, null) >= 0) ? true : false;
		}
	}

	/**
	 * 函数功能：韦根发送数据
	 * 函数说明：用户设置通过wiegand模块发送指定的数据
	 * 函数参数：wiegandDate 目标数据，最多32字节
	 * 返回值：true 目标值设置成功，否则为失败
	 */
	public boolean sentWiegandData(byte wiegandDate[]) throws SdkException {
		synchronized (this) {
			// More than 32 bytes throws -1503 before anything is sent.
			if (wiegandDate.length > 32) {
				throw new SdkException(-1503);//返回错误值:-1503
			}

			return (protocolTransmit((byte) 0x04, (byte) 0x00, wiegandDate, null) >= 0) ? true : false;
		}
	}

	/**
	 * 函数功能：韦根数据接收
	 * 函数说明：获取接收到的韦根数据
	 * 函数参数：output24H 接收数据的缓冲区
	 * 返回值：接收到的数据长度
	 */
	public int readWiegandInData(byte output24H[]) throws SdkException {
		synchronized (this) {
			int res = 0x00;
			
			// Input flag index 1 is polled before reading. If the flag never sets the result is 0;
			// otherwise it is the reply length, or -1502 when output24H is too small.
			if(!checkInputStatus(1,10)){
				SdkException.LOGE(TAG, "readWiegandInData=====checkInputStatus  failed ");
				return 0;
			}

			res = protocolTransmit((byte) 0x05, (byte) 0x00, null, output24H);

			return res;
		}
	}
	
	/**
	 * Polls command 0x00/0x03, whose 5-byte reply holds one flag per input; which picks the flag
	 * (1 Wiegand, 2 UART1, 3 UART3, 4 UART2 here). Returns true once that flag is 0x01. Every
	 * attempt, failed transfers included, counts toward count, so count 10 means at most 10
	 * requests and 9 sleeps of 10 ms.
	 */
	private boolean checkInputStatus(int which,int count) throws SdkException {
		int loopCount = 0;
		int res;
		
		do{
			// 获取中断信号状态信息
			byte backBuffTmpTmp[] = new byte[5];
			SdkException.LOGD(TAG, "checkInputStatus=====1   ");
			
			res = protocolTransmit((byte) 0x00, (byte) 0x03, null, backBuffTmpTmp);
			if(res > 0){
				if(backBuffTmpTmp[which] == 0x01){
					return true;
				}
				loopCount++;
			}else{
				SdkException.LOGD(TAG, "checkInputStatus=====2   ");
				loopCount++;
			}
			
			SdkException.LOGD(TAG, "checkInputStatus=====3   ");
			
			try {
				if(loopCount >= count){
					SdkException.LOGE(TAG, "checkInputStatus=====checkInputStatus time out  failed   ");
					
					return false;
				} else {
					Thread.sleep(10);// 等待10ms
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}while(true);
	}

	/**
	 * XORs from packet[2] through packet[3 + length byte]; with length 0x0A that is indices 2 to
	 * 13. Log lines print each step and the value already in the check slot.
	 */
	private byte cardPacketBCCEx(byte packet[]) {
		byte xorRet;
		int start = 3;
		int length = start + (packet[3] & 0xff);

		xorRet = packet[2];// 开始异或的第一个数
		for (int i = start; i <= length; i++) {
			Log.d(TAG, "cardPacketBCC: " + (packet[i] & 0xff) + " - " + (xorRet & 0xff));
			xorRet = (byte) (xorRet ^ packet[i]);
		}

		Log.d(TAG, "cardPacketBCC: length:" + length + "- BBC: " + (packet[packet.length - 2] & 0xff) + " calc: " + (xorRet & 0xff));

		return xorRet;
	}

	/**
	 * XORs from packet[1] through packet[3 + packet[2]], for packets whose length byte sits at
	 * index 2 because their leading 0xFF is added later.
	 */
	private byte cardPacketBCC(byte packet[]) {
		byte xorRet;
		int start = 2;
		int length = 3 + (packet[2] & 0xff);

		xorRet = packet[1];// 开始异或的第一个数
		for (int i = start; i <= length; i++) {
			xorRet = (byte) (xorRet ^ packet[i]);
		}

		return xorRet;
	}

	/**
	 * Wraps data for the given UART in frames of one marker byte plus up to 500 bytes. The last
	 * frame's marker is 0xFF, and earlier frames carry a counter from 0.
	 */
	private boolean sentRS232Data(byte dataBuff[], int uartNumberTmpSave) throws SdkException {
		synchronized (this) {
			// 大于500，分包发送
			int res = 0x00;
			boolean flag = true;
			if (dataBuff.length > 500) {
				byte oneBuf[] = new byte[501];

				// 1200 bytes gives frames 0 and 1 of 500 each, then 0xFF with 200. 1000 bytes
				// gives frame 0 and frame 0xFF of 500 each, and up to 500 bytes gives a single
				// 0xFF frame.
				int subpackageQ = dataBuff.length / 500;
				int subpackageR = dataBuff.length % 500;
				byte subpackageNo = 0;
				int index = 0;

				for (index = 0; index < subpackageQ; index++) {
					if ((subpackageR == 0) && ((subpackageQ - index) == 1)) {
						oneBuf[0] = (byte) 0xFF;
					} else {
						oneBuf[0] = subpackageNo;
					}

					SdkException.LOGD(TAG, "sentRS485Data=====dataLen=   " + 500);
					System.arraycopy(dataBuff, index * 500, oneBuf, 1, 500);

					if (uartNumberTmpSave == 1) {
						res = protocolTransmit((byte) 0x08, (byte) 0x01, oneBuf, null);
					} else if (uartNumberTmpSave == 2) {
						res = protocolTransmit((byte) 0x0b, (byte) 0x01, oneBuf, null);
					} else if (uartNumberTmpSave == 3) {
						res = protocolTransmit((byte) 0x06, (byte) 0x01, oneBuf, null);
					}

					// A failed full frame stops at once. The remainder frame's result becomes the
					// final result.
					if (res < 0) {
						return false;
					}
					subpackageNo++;
				}

				if (subpackageR > 0) {
					oneBuf = new byte[subpackageR + 1];
					oneBuf[0] = (byte) 0xFF;
					System.arraycopy(dataBuff, index * 500, oneBuf, 1, subpackageR);

					if (uartNumberTmpSave == 1) {
						res = protocolTransmit((byte) 0x08, (byte) 0x01, oneBuf, null);
					} else if (uartNumberTmpSave == 2) {
						res = protocolTransmit((byte) 0x0b, (byte) 0x01, oneBuf, null);
					} else if (uartNumberTmpSave == 3) {
						res = protocolTransmit((byte) 0x06, (byte) 0x01, oneBuf, null);
					}
				}
			} else {
				byte oneBuf[] = new byte[dataBuff.length + 1];

				SdkException.LOGD("RS485", "sentRS485Data=====dataLen=   " + dataBuff.length);
				oneBuf[0] = (byte) 0xFF;
				System.arraycopy(dataBuff, 0, oneBuf, 1, dataBuff.length);

				if (uartNumberTmpSave == 1) {
					res = protocolTransmit((byte) 0x08, (byte) 0x01, oneBuf, null);
				} else if (uartNumberTmpSave == 2) {
					res = protocolTransmit((byte) 0x0b, (byte) 0x01, oneBuf, null);
				} else if (uartNumberTmpSave == 3) {
					res = protocolTransmit((byte) 0x06, (byte) 0x01, oneBuf, null);
				}
			}

			flag = (res>=0)?true:false;
			return flag;
		}
	}

	/**
	 * Encodes the settings as four index bytes: baud, data bits, parity, stop bits, with parity
	 * before stop bits unlike the parameter order. Unlisted values fall back to 115200 (index 7),
	 * 8 data bits, no parity and 1 stop bit.
	 */
	private boolean setUARTPro(int baudrate, int dataBits, int stopBits, int parity, int uartNumberTmpSave) throws SdkException {
		synchronized (this) {
			byte datebuff[] = new byte[4];
			boolean ret = false;

			// Baud indices run from 0x00 (1200) to 0x0a (1000000); 9600 maps to 0x03.
			if(baudrate==1200){
				datebuff[0] = (byte) 0x00;
			}else if(baudrate==2400){
				datebuff[0] = (byte) 0x01;
			}else if(baudrate==4800){
				datebuff[0] = (byte) 0x02;
			}else if(baudrate==9600){
				datebuff[0] = (byte) 0x03;
			}else if(baudrate==19200){
				datebuff[0] = (byte) 0x04;
			}else if(baudrate==38400){
				datebuff[0] = (byte) 0x05;
			}else if(baudrate==57600){
				datebuff[0] = (byte) 0x06;
			}else if(baudrate==115200){
				datebuff[0] = (byte) 0x07;
			}else if(baudrate==230400){
				datebuff[0] = (byte) 0x08;
			}else if(baudrate==460800){
				datebuff[0] = (byte) 0x09;
			}else if(baudrate==1000000){
				datebuff[0] = (byte) 0x0a;
			}else {
				datebuff[0] = (byte) 0x07;
			}
			

			if (dataBits==7) {
				datebuff[1] = (byte) 0x00;
			}else if(dataBits==8){
				datebuff[1] = (byte) 0x01;
			}else if(dataBits==9){
				datebuff[1] = (byte) 0x02;
			}else{
				datebuff[1] = (byte) 0x01;
			}

			if (parity==0) {
				datebuff[2] = (byte) 0x00;
			}else if(parity==1){
				datebuff[2] = (byte) 0x01;
			}else if(parity==2){
				datebuff[2] = (byte) 0x02;
			}else{
				datebuff[2] = (byte) 0x00;
			}

			if (stopBits==1) {
				datebuff[3] = (byte) 0x00;
			}else if(stopBits==2){
				datebuff[3] = (byte) 0x01;
			}else{
				datebuff[3] = (byte) 0x00;
			}

			int flag = 0;
			if (uartNumberTmpSave == 1) {
				flag = protocolTransmit((byte) 0x08, (byte) 0x00, datebuff, null);
			} else if (uartNumberTmpSave == 2) {
				flag = protocolTransmit((byte) 0x0b, (byte) 0x00, datebuff, null);
			} else if (uartNumberTmpSave == 3) {
				flag = protocolTransmit((byte) 0x06, (byte) 0x00, datebuff, null);
			}

			if (flag >= 0) {
				ret = true;
			}

			return ret;
		}
	}

	/**
	 * Reads one receive frame of the given UART into sCardReserve and returns its payload length
	 * or a negative code. Other UART numbers return 0 without a transfer.
	 */
	private int readUARTData(byte sCardReserve[], int uartNumberTmpSave) throws SdkException {
		int res = 0;

		if (uartNumberTmpSave == 1) {
			res = protocolTransmit((byte) 0x08, (byte) 0x02, null, sCardReserve);
		} else if (uartNumberTmpSave == 2) {
			res = protocolTransmit((byte) 0x0b, (byte) 0x02, null, sCardReserve);
		} else if (uartNumberTmpSave == 3) {
			res = protocolTransmit((byte) 0x06, (byte) 0x02, null, sCardReserve);
		}

		return res;
	}

	/**
	 * Sends one request frame and returns the reply's payload length, 0 when there is none,
	 * copying the payload into backDate. It returns -1 when the write fails and -1502 after five
	 * reads that fail or do not parse. A backDate too small for the payload counts as a failed
	 * parse.
	 */
	private int protocolTransmit(byte command, byte options, byte sendDate[], byte backDate[]) throws SdkException {
		SdkException.LOGD(TAG, "protocolTransmit=====  start.");
		// 完整帧
		byte[] packet = new byte[512];
		byte[] packetBack = new byte[525];
		int dataLen = sendDate == null ? 0 : sendDate.length;

		// 没有打开设备，返回失败
		if (!deviceOpen) {
			throw new SdkException(-1500);//返回错误值:-1500
		}

		// 包头
		packet[0] = (byte) 0xAA;
		// 命令
		packet[1] = command;
		// 子命令
		packet[2] = options;
		// 通讯编号
		packet[3] = number;

		// 判断有无数据帧
		if (sendDate != null) {
			// 长度
			packet[4] = (byte) ((dataLen & 0xff00) >> 8);
			packet[5] = (byte) (dataLen & 0x00ff);
			// 复制数据帧
			System.arraycopy(sendDate, 0, packet, 6, sendDate.length);
			// 累加和
			packet[6 + dataLen] = calc_checksum(packet, 6 + dataLen);
		} else {
			// 长度(无数据帧)
			packet[4] = (byte) 0x00;
			packet[5] = (byte) 0x00;

			// 累加和
			packet[6] = calc_checksum(packet, 6);
		}

		if (scsiDevice.scsiWrite(packet,2000)) {
			// 接收返回的数据,返回值为接收到的数据长度
			int j = 0;
			// Up to five 2000 ms reads follow one write. A reply with the wrong header or sequence
			// number is discarded and read again, so replies left over from an earlier exchange
			// are skipped.
			for (; j < 5; j++) {
				if (scsiDevice.scsiRead(packetBack,2000)) {
					// 分析数据是否正确
					int dataBackLen = protocolParse(number, packetBack, backDate);
					if (dataBackLen < 0) {
						SdkException.LOGD(TAG, "protocolTransmit========================reRead" + j);
					} else {
						// 编号加1
						number++;
						// 返回数据
						SdkException.LOGD(TAG, "protocolTransmit=====scsi cmd success.");
						return dataBackLen;
					}
				}
			}

			return -1502; // SCSI reads error
		} else {
			SdkException.LOGE(TAG, "protocolTransmit=====scsi write failed.");

			return -1; // SCSI write error
		}
	}

	/**
	 * Same framing as the other variant, but it sleeps waitMilliseconds between write and read,
	 * tries at most two reads, and reports only success or failure.
	 */
	private boolean protocolTransmit(byte command, byte options, byte sendDate[], byte backDate[],int waitMilliseconds) throws SdkException {
		SdkException.LOGD(TAG, "protocolTransmit=====  start. waitTime:" + waitMilliseconds);
		// 完整帧
		byte[] packet = new byte[512];
		byte[] packetBack = new byte[525];
		int dataLen = sendDate == null ? 0 : sendDate.length;

		// 包头
		packet[0] = (byte) 0xAA;
		// 命令
		packet[1] = command;
		// 子命令
		packet[2] = options;
		// 通讯编号
		packet[3] = number;

		// 判断有无数据帧
		if (sendDate != null) {
			// 长度
			packet[4] = (byte) ((dataLen & 0xff00) >> 8);
			packet[5] = (byte) (dataLen & 0x00ff);
			// 复制数据帧
			System.arraycopy(sendDate, 0, packet, 6, sendDate.length);
			// 累加和
			packet[6 + dataLen] = calc_checksum(packet, 6 + dataLen);
		} else {
			// 长度(无数据帧)
			packet[4] = (byte) 0x00;
			packet[5] = (byte) 0x00;

			// 累加和
			packet[6] = calc_checksum(packet, 6);
		}

		synchronized (this) {
			if (scsiDevice.scsiWrite(packet,2000)) {
				try {
					Thread.sleep(waitMilliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (scsiDevice.scsiRead(packetBack,2000)) {
					// 分析数据是否正确
					if (protocolParse(number, packetBack, backDate) >= 0) {
						// 编号加1
						number++;
						// 返回数据
						SdkException.LOGD(TAG, "protocolTransmit=====scsi cmd success.");
						
						return true;
					} else {
						if (scsiDevice.scsiRead(packetBack,2000)) {
							if (protocolParse(number, packetBack, backDate) >= 0) {
								number++;
								SdkException.LOGD(TAG, "protocolTransmit=====scsi cmd success.");
								
								return true;
							}
							
							return false;
						}
					}
				}
			}
		}
		
		SdkException.LOGE(TAG, "protocolTransmit=====scsi write failed.");
		return false;// SCSI write error
	}

	/**
	 * Sums signed bytes and keeps the low 8 bits, which equals the unsigned sum mod 256. The
	 * no-payload version request AA 00 01 00 00 00 sums to 0xAB.
	 */
	private byte calc_checksum(byte[] dataBuff, int length) {
		int result = 0x00;
		int i = 0;
		for (; i < length; i++) {
			result += dataBuff[i];
		}

		return (byte) result;
	}

	/**
	 * Returns -1502 unless byte 0 is 0xAA and byte 3 the expected sequence number. Bytes 4 and 5
	 * give a big-endian length (0x01, 0xF4 is 500) of at most 519 (525 - 6). The payload at offset
	 * 6 is copied only into a non-null returnBuff when the length is positive; a shorter
	 * returnBuff gives -1503.
	 */
	private int protocolParse(int commNumber, byte dataIn[], byte returnBuff[]) {
		int dataBackLen = 0;
		// 判断包头
		if (dataIn[0] == (byte) 0xAA) {
			SdkException.LOGD(TAG, "===============protocolParse:  dataIn[3]=" + dataIn[3] + "   cmd:" + commNumber);
			// 判断通讯编号
			if (dataIn[3] == commNumber) {
				// 获取数据长度信息
				dataBackLen = ((0xff00 & (dataIn[4] << 8)) | (dataIn[5] & 0x00ff));
				if (dataBackLen > dataIn.length - 6) {
					return -1502;//返回错误值:-1502
				}

				if ((dataBackLen > 0) && returnBuff != null) {
					if (returnBuff.length < dataBackLen)
						return -1503;//返回错误值:-1503

					// 复制数据
					System.arraycopy(dataIn, 6, returnBuff, 0, dataBackLen);
					SdkException.LOGD(TAG,
							"protocolParse=====dataLen:" + dataBackLen + "  data:" + bytesToHexString(returnBuff, dataBackLen));
				}
			} else {
				//返回数据桢编号与命令桢的编号不一样
				return -1502;//返回错误值:-1502
			}
		} else {
			//返回数据帧中的包头数据错误
			return -1502;//返回错误值:-1502
		}

		return dataBackLen;
	}

	/**
	 * Formats each byte as two lowercase hex digits and a space: {0x0A, 0xFF} becomes "0a ff ".
	 * Null or empty input gives null.
	 */
	private static String bytesToHexString(byte[] src) {

		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv + " ");
		}

		return stringBuilder.toString();
	}

	/**
	 * Same format over the first length bytes; a length of 0 means the whole array.
	 */
	private static String bytesToHexString(byte[] src, int length) {

		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}

		if (length == 0)
			length = src.length;

		for (int i = 0; i < length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv + " ");
		}

		return stringBuilder.toString();
	}

	/**
	 * Sets the start state of every pin the named accessors use. Pins 1, 9, 10, 7 and 8 get a
	 * status write before their mode call. Pins 5, 6, 4, 12 and 2, which the getters read, become
	 * inputs, and 11 and 3 become outputs. Only the pin 1 and pin 8 mode calls decide the return
	 * value.
	 */
	private boolean setGPIOProDefault() throws SdkException {
		setGPIOStatus(1, 1);
		if (!setGPIOPro(1, 1, 0))
			return false;

		setGPIOStatus(9, 1);
		setGPIOPro(9, 1, 0);
		setGPIOStatus(10, 1);
		setGPIOPro(10, 1, 0);

		setGPIOPro(5, 0, 0);
		setGPIOPro(6, 0, 0);
		setGPIOPro(4, 0, 0);
		setGPIOPro(12, 0, 0);
		setGPIOPro(2, 0, 0);
		setGPIOPro(11, 1, 0);
		setGPIOPro(3, 1, 0);

		setGPIOStatus(7, 1);
		setGPIOPro(7, 1, 0);
		setGPIOStatus(8, 1);
		return setGPIOPro(8, 1, 0);
	}

	/**
	 * Asks the reader to identify itself and maps the answer to 1 to 4. 0xFF (255) means no usable
	 * reply; an unmatched answer returns its length.
	 */
	private int checkRFIDTypeMethod() throws SdkException {
		synchronized (this) {
			// RFID类型检测指令
			byte sCardCmdTmp[] = new byte[7];
			sCardCmdTmp[0] = (byte) 0XFF;
			sCardCmdTmp[1] = (byte) 0XAA;
			sCardCmdTmp[2] = (byte) 0x00;
			sCardCmdTmp[3] = (byte) 0X01;
			sCardCmdTmp[4] = (byte) 0X86;
			sCardCmdTmp[5] = (byte) 0X87;
			sCardCmdTmp[6] = (byte) 0XBB;

			int dataLen = 0;

			byte retDateTmp[] = new byte[50];
			// Reads once before sending, so data already waiting on the UART is consumed and not
			// taken as the answer.
			readUARTData(retDateTmp, uartNumberTmp);

			if (!sentRS232Data(sCardCmdTmp, uartNumberTmp)) {
				return 0xff;
			}

			// Only two polls here, so RFIDModuleInit's probes give up quickly on a silent port.
			if(!checkInputStatus(uartStatusIndex(uartNumberTmp),2)){
				SdkException.LOGD(TAG, "checkRFIDTypeMethod=====checkInputStatus  failed ");
				return 0xff;
			}

			dataLen = readUARTData(retDateTmp, uartNumberTmp);
			if (dataLen < 0 || retDateTmp[1] != -86) {
				return 0xff;
			}

			// 成功
			if (retDateTmp[4] == (byte) 0x00) {
				// The answer starts at offset 6 and is byte 3 minus 2 long. Lengths 1 and 2, or
				// above 44, are rejected; 0 gives an empty answer and returns 0.
				dataLen = retDateTmp[3] - 2;
				if ((dataLen != 0 && dataLen < 3) || dataLen > retDateTmp.length - 6) {
					return 0xff;
				}
				byte[] retDate = new byte[dataLen];
				System.arraycopy(retDateTmp, 6, retDate, 0, dataLen);
				SdkException.LOGD(TAG, "checkRFIDTypeMethod=====retDate:" + new String(retDate) + "dataLength:" + dataLen);
				if (dataLen > 0) {
					// The first three bytes are compared with four fixed patterns, giving 1 (MF),
					// 2 (ID), 3 (HID) or 4 (HID, ID and MF).
					if (retDate[0] == 0x33 && retDate[1] == 0x33 && retDate[2] == 0x30) {
						SdkException.LOGD(TAG, "checkRFIDTypeMethod=====RFID type: MF");
						return 1;
					} else if (retDate[0] == 0x32 && retDate[1] == 0x31 && retDate[2] == 0x30) {
						SdkException.LOGD(TAG, "checkRFIDTypeMethod=====RFID type: ID");
						return 2;
					} else if (retDate[0] == 0x32 && retDate[1] == 0x36 && retDate[2] == 0x30) {
						SdkException.LOGD(TAG, "checkRFIDTypeMethod=====RFID type: HID");
						return 3;
					} else if (retDate[0] == 0x31 && retDate[1] == 0x33 && retDate[2] == 0x33) {
						SdkException.LOGD(TAG, "checkRFIDTypeMethod=====RFID type: HID\\ID\\MF");
						return 4;
					} else {
						SdkException.LOGE(TAG, "checkRFIDTypeMethod error=====retDate:" + new String(retDate) + "dataLength:" + dataLen);
					}
				}

				return dataLen;
			} else {
				throw new SdkException(error(0XFF & retDateTmp[5]));
			}
		}
	}

	/**
	 * Input status index for a UART: 2 for UART1, 4 for UART2, 3 for UART3.
	 */
	private static int uartStatusIndex(int uartNo) {
		return uartNo == 2 ? 4 : (uartNo == 3 ? 3 : 2);
	}

	/**
	 * Maps a card status to an SDK code. 0xFF (transfer failure) becomes -4010, the nine listed
	 * device statuses become -4011 to -4019, -2 and -3 become -4020 and -4021, and anything else
	 * becomes -4030.
	 */
	private static int error(int status) {
		int ERROR_code = 0x00;
		
		switch (status) {
		case 0xff:// 0xff 传输失败
			ERROR_code = -4010;
			break;
		case 0x81:
			ERROR_code = -4011;
			break;
		case 0x82:
			ERROR_code = -4012;
			break;
		case 0x83:
			ERROR_code = -4013;
			break;
		case 0x84:
			ERROR_code = -4014;
			break;
		case 0x85:
			ERROR_code = -4015;
			break;
		case 0x89:
			ERROR_code = -4016;
			break;
		case 0x8C:
			ERROR_code = -4017;
			break;
		case 0x8F:
			ERROR_code = -4018;
			break;
		case 0x87:
			ERROR_code = -4019;
			break;
		case -2:
			ERROR_code = -4020;
			break;
		case -3:
			ERROR_code = -4021;
			break;
		default:
			ERROR_code = -4030;
			break;
		}
		
		return ERROR_code;
	}

	public String getSdkVersion() {
		return "1.1.0";
	}
}
