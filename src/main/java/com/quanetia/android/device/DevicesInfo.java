/*
 * Reads two device identifiers: a serial number kept Base64-encoded in a file under system/etc,
 * and the Ethernet MAC address parsed from ifconfig output run through a root shell. getDeviceSN
 * returns an empty string when the file is missing or reading fails. getDeviceMAC returns null
 * when the shell cannot start or no eth0 line is found.
 */
package com.quanetia.android.device;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DevicesInfo
{
	public String getDeviceSN()
	{
		File oFile = new File("system/etc/QuaneTia/serial_number");
		if (oFile.exists() && !oFile.isDirectory()) {

			try
			{
				FileInputStream fileInputStream = new FileInputStream(oFile);
				byte[] ch = new byte[256];
				StringBuffer stringBuffer = new StringBuffer();
				// Reads to end of file in 256-byte chunks, appending each chunk as text before the
				// whole is decoded.
				while(-1 != fileInputStream.read(ch))
				{
					stringBuffer.append(new String(ch));//放入缓冲区中
				}
				fileInputStream.close(); // 关闭数据流

				// the serial number is stored Base64-encoded
				String str = stringBuffer.toString();
				String abc = new String(Base64.decode(str, Base64.DEFAULT));
				return abc;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Log.e("DDK", "system/etc/QuaneTia/serial_number file not exists" );
		}

		// Reached when the file is missing or reading fails, so callers get an empty string rather
		// than null.
		return "";
	}

	public String getDeviceMAC()
	{
		String mac_eth = upgradeRootPermissionEx("mac");
		return mac_eth;
	}

	private String upgradeRootPermissionEx(String type) {
		Process process = null;
		DataOutputStream os = null;
		try {

			// Commands go to the su shell's stdin; the trailing exit ends the shell so its output
			// closes and waitFor below can return.
			process = Runtime.getRuntime().exec("su");
			InputStream inputStream = process.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			os = new DataOutputStream(process.getOutputStream());
			String cmd = "ifconfig \n";
			os.writeBytes(cmd);
			os.writeBytes("exit\n");
			os.flush();
			String line =  null;
			String mac_add = null;
			// the first character of each line is consumed by read(), so "eth0" is matched as "th0"
			while (br.read() > 0) {
				line = br.readLine();
				if (line.contains("th0")) {
					int point = line.indexOf("HWaddr");
					// With type "mac" the start offset is point + 7, skipping "HWaddr " so that
					// "th0 ... HWaddr 00:11:22:33:44:55" yields "00:11:22:33:44:55".
					mac_add = (String) line.subSequence(point + type.length() + 4, line.length());
					break;
				}
			}
			process.waitFor();
			return mac_add;
		} catch (Exception e) {
			Log.e("SU", "exception" + e.getMessage());
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
		return null;
	}
}
