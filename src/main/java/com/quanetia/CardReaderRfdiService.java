/*
 * An Android started service that polls a USB ID-card reader on a background thread and posts each
 * card ID and status message to the default EventBus under codes 2033 and 2034. Each start command
 * rebuilds the USB manager and its permission receiver. onBnStart then checks that the configured
 * device is attached and requests permission, and the permission callback calls openDevice.
 * openDevice closes any earlier session, creates a fresh reader and starts a loop that finds,
 * selects and reads cards until bCancel is set. Teardown through onStop waits for that loop on a
 * latch, closes the reader, unregisters the receiver, and onDestroy then hands the reader back to
 * the factory.
 */
package com.quanetia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belredex.entry.EventBusEntry;
import com.belredex.qiandao.utils.LogUtil;
import com.quanetia.ZKUSBManager.ZKUSBManager;
import com.quanetia.ZKUSBManager.ZKUSBManagerListener;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.idcard.IDCardReader;
import com.quanetia.android.biometric.module.idcard.IDCardReaderFactory;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.biometric.module.idcard.meta.IDCardInfo;
import com.quanetia.android.biometric.module.idcard.meta.IDPRPCardInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class CardReaderRfdiService extends Service {
    private static final int VID = 1024;		//VID 1024
    private static final int PID = 50010;		//PID 50010
    /**
     * Replaced on every start command; onStop unregisters whichever manager is current.
     */
    private ZKUSBManager zkusbManager = null;
    private IDCardReader idCardReader = null;

    /**
     * Set only after the reader opened and its thread started; it gates all of closeDevice.
     */
    private boolean bStarted = false;
    /**
     * Written by the main thread and read by the polling thread, hence volatile.
     */
    private volatile boolean bCancel = false;
    /**
     * Never set false in this class, so a failed find or select still leads to a read attempt.
     */
    private boolean bRepeatRead = true;
    /**
     * Latch of the running polling thread; closeDevice clears it after waiting.
     */
    private CountDownLatch countDownLatch = null;
    private ZKUSBManagerListener zkusbManagerListener = new ZKUSBManagerListener() {
        @Override
        public void onCheckPermission(int result) {
            // Any permission callback, whatever its result, leads straight to openDevice.
            openDevice();           //请求权限后开始尝试读卡
        }

        @Override
        public void onUSBArrived(UsbDevice device) {
            setResult("发现阅读器接入",false);
        }

        @Override
        public void onUSBRemoved(UsbDevice device) {
            setResult("阅读器USB被拔出",false);

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command unregisters the earlier manager's receiver before creating and
        // registering a new one.
        if (zkusbManager != null) {
            zkusbManager.unRegisterUSBPermissionReceiver();
        }
        zkusbManager = new ZKUSBManager(getApplicationContext(), zkusbManagerListener);
        zkusbManager.registerUSBPermissionReceiver();
        onBnStart();

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Returns true on the first attached device matching both IDs, and false for an empty or
     * non-matching list.
     */
    private boolean enumSensor() {
        UsbManager musbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceMap = musbManager.getDeviceList();

        Iterator<UsbDevice> iterator = deviceMap.values().iterator();
        UsbDevice usbDevice = null;
        while (iterator.hasNext()) {
            usbDevice = iterator.next();
            int vid = usbDevice.getVendorId();
            int pid = usbDevice.getProductId();
            if( vid == VID && pid == PID ) {
                return true;
            }
        }

        return false;
    }

    private void tryGetUSBPermission() {
        zkusbManager.initUSBPermission(VID, PID);
    }

    /**
     * Destroys any previous reader through the factory, then creates a USB reader keyed by the
     * vendor and product IDs.
     */
    private void startIDCardReader() {
        if(idCardReader != null){
            IDCardReaderFactory.destroy(idCardReader);
            idCardReader = null;
        }
        LogHelper.setLevel(Log.VERBOSE);
        Map<String, Object> idrparams = new HashMap<>();
        idrparams.put("param.key.vid", VID);
        idrparams.put("param.key.pid", PID);
        idCardReader = IDCardReaderFactory.createIDCardReader(this, TransportType.USB, idrparams);
    }

    private void openDevice() {
        // Ending the earlier session first keeps at most one polling thread and one open reader at
        // a time.
        closeDevice();
        startIDCardReader();

        try {
            // A failing open jumps to the catch below, leaving bStarted false and starting no
            // thread.
            idCardReader.open(0);

            // The local latch is captured by the thread, so a later replacement of the field does
            // not affect the thread's countdown.
            final CountDownLatch latch = new CountDownLatch(1);
            countDownLatch = latch;
            // Cleared again because closeDevice set it; a stale true value would end the new loop
            // immediately.
            bCancel = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!bCancel)
                    {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        long startms = System.currentTimeMillis();

                        try {
                            idCardReader.findCard(0);
                            idCardReader.selectCard(0);
                        } catch (IDCardReaderException e) {
                            // Only with repeat reading off does a failed find or select skip the
                            // read.
                            if(!bRepeatRead) {
                                continue;	//如果寻卡失败，结束这次循环
                            }
                        }

                        //如果寻卡成功或重复读开启，则读取一次卡
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        int retCode = 0;
                        try {

                            retCode = idCardReader.readCardEx(0, 0);

                            // Success codes are 1, 2 and 3; codes 1 and 3 yield IDCardInfo, code 2
                            // yields IDPRPCardInfo, and other codes post nothing.
                            if (retCode == 1 || retCode == 2 || retCode == 3) {	//读卡成功

                                if(retCode == 1 || retCode == 3) {	//二代证信息
                                    IDCardInfo idCardInfo=idCardReader.getLastIDCardInfo();
                                    setResult(idCardInfo.getId(),true);
                                }
                                else {	//永久居留证信息
                                    IDPRPCardInfo idprpCardInfo = idCardReader.getLastPRPIDCardInfo();
                                    setResult(idprpCardInfo.getId(),true);
                                }

                            }

                        }  catch (IDCardReaderException e) {
                            // Errors are posted and the loop keeps polling until bCancel is set.
                            setResult("读卡失败，错误信息："+e.getMessage(),false);
                            continue;
                        }

                    }
                    // Counting down lets closeDevice stop waiting before its 2000 ms limit.
                    latch.countDown();
                }
            }).start();
            bStarted = true;
            setResult("打开设备成功，SAMID:" + idCardReader.getSAMID(0),false);
        }catch (IDCardReaderException e) {
            e.printStackTrace();

            setResult("打开设备失败",false);
        }

    }

    /**
     * No-op unless a session is started; it waits up to 2000 ms for the loop, then closes the
     * reader and prints any close error.
     */
    private void closeDevice() {
        if(bStarted == true){
            bCancel = true;
            if(countDownLatch != null)
            {
                try {
                    countDownLatch.await(2000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                countDownLatch = null;
            }
            try {
                idCardReader.close(0);
            } catch (IDCardReaderException e) {
                e.printStackTrace();
            }
            bStarted = false;
        }
    }

    /**
     * Posts a not-found message when no matching device is attached; otherwise asks for
     * permission, which leads to openDevice.
     */
    public void onBnStart()
    {

        //遍历系统USB列表获取设备权限
        if(enumSensor() == false) {
            setResult("找不到设备",false);
            return;
        }
        tryGetUSBPermission();
    }

    /**
     * Closes the session but keeps the receiver registered, so onBnStart can reopen later.
     */
    public void onBnStop()
    {
        closeDevice();
        setResult("设备断开连接",false);
    }

    public void onStop(){
        setResult("设备断开连接",false);
        closeDevice();
        zkusbManager.unRegisterUSBPermissionReceiver();
    }
    /**
     * Every message is logged; success posts code 2033 and everything else posts 2034.
     */
    private void setResult(String result,boolean success){
        LogUtil.e("BBBBBBBBBBB",result);
        if(success){
            EventBus.getDefault().post(new EventBusEntry(2033,result));
        }else{
            EventBus.getDefault().post(new EventBusEntry(2034,result));
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        onStop();
        // Runs after onStop has closed the reader, releasing the factory-created instance.
        IDCardReaderFactory.destroy(idCardReader);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
