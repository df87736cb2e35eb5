/*
 * Sets up the status and command observers for the saved Bluetooth device and connects to it over
 * Bluetooth. setup() creates the single instance and subscribes it to EventBus. Each later
 * Bluetooth connection event then re-points both observers at the connected device, and
 * switchToDevice does the same on request. destroy() reverses all of this: it unsubscribes, clears
 * the instance, unregisters both observers and resets the Bluetooth service.
 */
package com.ralrorix.livestream.client.stream;

import android.bluetooth.BluetoothDevice;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.bluetooth.BluetoothClientService;
import com.ralrorix.livestream.client.command.NetResponseObserver;
import com.ralrorix.livestream.client.event.BTConnectionConnectedEvent;
import com.ralrorix.livestream.client.model.DeviceModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceManager {
    public static final String TAG = "DeviceManager";
    private static DeviceManager manager;

    /**
     * With no saved device, nothing is registered or connected. The observers are then set up only
     * by a later connection event or by switchToDevice.
     */
    private DeviceManager() {
        BluetoothDevice device = DeviceModel.getBluetoothDevice();
        if (device != null) {
            DeviceStatusObserver.register(device);   // 构建 wilddog的改变监听

            NetResponseObserver.register(device);   //响应信号监听

            BluetoothClientService.getInstance(BaseApplication.get()).connectDefault(); // 如果有默认的蓝牙设备，则连接蓝牙

        }

    }


    /**
     * Repeated calls return the existing instance without subscribing it again, so the same
     * instance is not registered with EventBus twice.
     */
    public static synchronized DeviceManager setup() {
        if (DeviceManager.manager != null) {
            return DeviceManager.manager;
        }

        DeviceManager.manager = new DeviceManager();

        // 注册到 EventBus，接收蓝牙连接事件
        EventBus.getDefault().register(DeviceManager.manager);
        return DeviceManager.manager;
    }

    /**
     * Not synchronized with setup. The observers and the Bluetooth service are torn down even when
     * no instance exists.
     */
    public static void destroy() {
        if (DeviceManager.manager != null) {
            EventBus.getDefault().unregister(DeviceManager.manager);
        }

        DeviceManager.manager = null;
        DeviceStatusObserver.unregister();   // 取消盒子状态的监听
        NetResponseObserver.unregister();   //取消命令监听
        BluetoothClientService.getInstance(BaseApplication.get()).reset();
    }

    /**
     * 切换到另一台蓝牙设备
     * @param device
     */
    public static void switchToDevice(BluetoothDevice device) {
        if (device != null) {
            DeviceStatusObserver.register(device);
            NetResponseObserver.register(device);
        }
    }

    /**
     * 盒子连接上
     * @param evt
     */
    @Subscribe
    public void onEvent(BTConnectionConnectedEvent evt) {
        // A null device is ignored. DeviceStatusObserver.register keeps its listeners when the
        // address matches the current one, so repeated events for the same box do not rebuild
        // them.
        if (evt.device != null) {
            DeviceStatusObserver.register(evt.device);
            NetResponseObserver.register(evt.device);
        }
    }


}
