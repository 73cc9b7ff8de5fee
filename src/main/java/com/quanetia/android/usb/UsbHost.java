/*
 * Finds, opens and exchanges bulk data with a USB mass-storage device whose vendor and product IDs
 * appear in DeviceTable. All state sits in one static UsbHandle shared by every instance.
 * UsbOpenDevice picks a matching device and checks permission, then enumerateDevice, findInterface
 * and openDeviceEx fill in the device, interface and connection in that order, and assignEndpoint
 * picks the bulk endpoints. sentData and receiveData use that connection and those endpoints, so
 * they need a successful open first. UsbCloseDevice releases and clears the connection so the next
 * open searches again.
 */
package com.quanetia.android.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.constant.SdkException;

import java.util.HashMap;
import java.util.Iterator;

public class UsbHost {
	private final static String TAG = "USB_HOST";
	private final static int USB_BULK_TIMEOUT = 100;
	private final static int USB_RECEIVE_TIMEOUT = 10*1000; 
	/**
	 * The result of a permission request is broadcast with this action through the PendingIntent
	 * built from it.
	 */
	private static final String ACTION_USB_PERMISSION = "com.zk.android.usb.USB_PERMISSION";
	
	/**
	 * Static, so a device opened through one UsbHost is seen by every other instance.
	 */
	private static final UsbHandle usbHandle = new UsbHandle();
	/**
	 * fun: UsbOpenDevice
	 * Finds and opens the supported USB device
	 * param: context
	 * return : boolean
	 * @throws SdkException 
	 */
	public boolean UsbOpenDevice(Context context) throws SdkException {
		// A non-null connection means the device is already open, so no search or permission check
		// is repeated.
		if (usbHandle.hConn != null) 
		{
			return true;
		}
		
		appContextTmp = context;
		
		usbHandle.mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbHandle.mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		boolean Found = false;
		
		// VendorID and ProductID of the supported devices come from DeviceTable
		PendingIntent procPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		while (deviceIterator.hasNext()) 
		{
			usbHandle.device = deviceIterator.next();
			for (int i = 0; i < DeviceTable.VendorID.length; i++) 
			{
				// match
				if (usbHandle.device.getVendorId() == DeviceTable.VendorID[i] && (usbHandle.device.getProductId() == DeviceTable.ProductID[i])) 
				{	
					// The permission request is answered later through the broadcast, so this call
					// fails with -1001 and must be retried after the user grants access.
					if (!(usbHandle.mUsbManager.hasPermission(usbHandle.device)))
					{
						usbHandle.mUsbManager.requestPermission(usbHandle.device, procPendingIntent);
						throw new SdkException(-1001);
					}
					else
					{
						Found = true;
						break;
					}
				}
			}

			if (Found)
			{
				break;
			}
		}
		if (!Found)
		{
			// No ID matches
			throw new SdkException(-1000);
		}

		// enumerate device hardware, needn't claim permission
		if (enumerateDevice() && findInterface() && openDeviceEx(context)) 
		{
			assignEndpoint();
			return true;
		}
		// Reached when enumerateDevice, findInterface or openDeviceEx fails; enumerateDevice scans
		// again and keeps only a device matching the first DeviceTable entry, replacing the one
		// chosen above.
		return false;
	}
	/**
	 * function : UsbCloseDevice param:null result:null
	 */
	public void UsbCloseDevice() 
	{
		// The interface is released before the connection closes, and clearing hConn lets
		// UsbOpenDevice run its full search again.
		if (usbHandle.hConn != null) 
		{
			usbHandle.hConn.releaseInterface(usbHandle.usbInterface);
			usbHandle.hConn.close();
			usbHandle.hConn = null;
		}
	}
	/**
	 * function :sentData param:Bytes TimeOut result:true or false
	 * @throws SdkException 
	 */
	public boolean sentData(byte[] Bytes, int TimeOut) throws SdkException {
		if(usbHandle == null)
		{
			throw new SdkException(-1500);
		}
		
		// Sends the whole array on the bulk OUT endpoint; only a result of -1 counts as failure,
		// so a shorter transfer still returns true.
		int count = usbHandle.hConn.bulkTransfer(usbHandle.EP_bulk_out, Bytes, Bytes.length, TimeOut);
		if (count == -1) 
		{
			SdkException.LOGE(TAG, "sentData return count=" + count );
			return false;
		}
		return true;
	}
	/**
	 * function : receiveData param:Bytes TimeOut result:true or false
	 * @throws SdkException 
	 */
	public boolean receiveData(byte[] Bytes, int TimeOut) throws SdkException {

		if(usbHandle == null)
		{
			throw new SdkException(-1500);
		}
		
		// Fills up to Bytes.length bytes from the bulk IN endpoint, waiting at most TimeOut
		// milliseconds; as with sending, only -1 is reported as failure.
		int count = usbHandle.hConn.bulkTransfer(usbHandle.EP_bulk_in, Bytes, Bytes.length, TimeOut);
		SdkException.LOGD(TAG, "reciveData count=" +count);
		if (count == -1) return false;
		return true;
	}
	// endpoint assigning
	private static void assignEndpoint() {	
		if (usbHandle.usbInterface != null) 
		{
			SdkException.LOGD(TAG, "usbHandle.usbInterface.getEndpointCount()="+usbHandle.usbInterface.getEndpointCount());
			// Keeps every bulk endpoint by direction; if the interface has several in one
			// direction, the last one in index order wins.
			for (int index = 0; index < usbHandle.usbInterface.getEndpointCount(); ++index)
			{
				UsbEndpoint ep = usbHandle.usbInterface.getEndpoint(index);
				SdkException.LOGD(TAG, "ep.getEndpointNumber()="+ep.getEndpointNumber()+"  "
									+"ep.getType()="+ep.getType()+"   "
									+"ep.getDirection()="+ep.getDirection()+"   "
									+"ep.getMaxPacketSize()="+ep.getMaxPacketSize());
				
				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT)
                    {
                    	usbHandle.EP_bulk_out = ep;
                    } 
                    else
                    {
                    	usbHandle.EP_bulk_in = ep;
                    }
				}
			}
		}
	}
	/**
	 * Opens the device only when permission is already held; otherwise it just requests permission
	 * and returns false. A connection whose interface claim fails is closed again, so no open
	 * connection outlives a false result.
	 */
	private static boolean openDeviceEx(Context context) {
		
		UsbDeviceConnection usbConn = null;
		SdkException.LOGD(TAG, "openDeviceEx 1");
		if (usbHandle.mUsbManager != null) 
		{
			SdkException.LOGD(TAG, "openDeviceEx 2");
			if (usbHandle.mUsbManager.hasPermission(usbHandle.device))
			{
				usbConn = usbHandle.mUsbManager.openDevice(usbHandle.device);
			}
			else
			{
				PendingIntent procPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
				usbHandle.mUsbManager.requestPermission(usbHandle.device, procPendingIntent);
			}
			SdkException.LOGD(TAG, "openDeviceEx 3");
			if (usbConn != null) 
			{
				// Passing true forces the claim, detaching any kernel driver bound to the
				// interface.
				if (usbConn.claimInterface(usbHandle.usbInterface, true)) {
					usbHandle.hConn = usbConn;
					SdkException.LOGD(TAG, "openDeviceEx success");
					return true;
				}
				else
				{
					SdkException.LOGE(TAG, "openDeviceEx false");
					usbConn.close();
				}
			}
		}
		return false;
	}
	private static boolean findInterface() {
		if (usbHandle.device != null) 
		{
			// a device can search more interface in strengthen hardware, but we
			// usually makes use of definited
			SdkException.LOGD(TAG, "interfaceCounts : " + usbHandle.device.getInterfaceCount());
			for (int intf = 0; intf < usbHandle.device.getInterfaceCount(); intf++) {

				UsbInterface mInterface = usbHandle.device.getInterface(intf);
				
				SdkException.LOGD(TAG, "mInterface.getInterfaceClass(): " + mInterface.getInterfaceClass()+
									"  mInterface.getInterfaceSubclass():"+mInterface.getInterfaceSubclass()+
									"   mInterface.getInterfaceProtocol():"+mInterface.getInterfaceProtocol());
				
				// Matches the first mass-storage interface with subclass 0x06 (SCSI transparent
				// command set) and protocol 0x50 (bulk-only transport), the framing
				// SCSI.scsiTransmit relies on.
				if (mInterface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE 
						&& mInterface.getInterfaceSubclass() == 0x06			
						&& mInterface.getInterfaceProtocol() == 0x50) {
					usbHandle.usbInterface = mInterface;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the first attached device whose IDs equal DeviceTable entry 0 and stores it in the
	 * shared handle; it returns false when no manager is set, the list is empty or nothing
	 * matches.
	 */
	private static boolean enumerateDevice() {
		if (usbHandle.mUsbManager == null)
			return false;

		HashMap<String, UsbDevice> deviceList = usbHandle.mUsbManager.getDeviceList();
		if (!deviceList.isEmpty()) {
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			UsbDevice device;
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();
				SdkException.LOGD(TAG, "DeviceInfo: " + device.getVendorId() + " , " + device.getProductId());

				if (device.getVendorId() == DeviceTable.VendorID[0]
						&& device.getProductId() == DeviceTable.ProductID[0]) {
					usbHandle.device = device;
					SdkException.LOGD(TAG, "Enumerate device success.");
					return true;
				}
			}
		}
		return false;
	}
	private static Context appContextTmp = null;
	
}
