/*
 * Gives JavaScript two services: finding controllers on the local network over UDP, and upgrading
 * a controller's firmware over TCP. Discovery puts an observer on the shared EchoManager and sends
 * an event when UdpUtil's result list is not empty; JavaScript then reads the list through
 * getDiscoveredDevices. An upgrade connects by TCP, asks for MAC and version, and on that reply
 * starts GatewayUpgradeTCP with one of two bundled images. Progress reaches JavaScript as
 * "Upgrade" events carrying step and max, and the stored upgrade promise is resolved with true or
 * false. Retry counters and flags live in fields, so they carry across the recursive connectTcp
 * calls.
 */
package de.ralteto.mobile.solarcontrol.legacy_integration;

import android.os.Handler;
import android.os.Message;

import cn.calvito.socketmodule.EchoManager;
import cn.calvito.socketmodule.MyWifi;
import cn.calvito.socketmodule.SocketApp;
import cn.calvito.socketmodule.tcp.BaseDevice;
import cn.calvito.socketmodule.udp.UdpUtil;
import cn.calvito.socketmodule.utils.ErrorCode;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import de.ralteto.mobile.solarcontrol.R;
import de.ralteto.rgbled.newmodule.CmdCode;
import de.ralteto.rgbled.newmodule.DataManager;
import de.ralteto.rgbled.newmodule.GatewayUpgradeTCP;
import de.ralteto.rgbled.newmodule.ParseUtil;
import de.ralteto.rgbled.newmodule.SendManager;
import de.ralteto.rgbled.newmodule.TimeUtil;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class LegacyUtilNativeModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    private final static String TAG = "LegacyUtil";
    private Observer udpObserver;
    private Observer tcpObserver;
    /**
     * Counts consecutive TCP timeouts for the current upgrade; it is reset to 0 on a "success"
     * event or once it passes TryTimeoutMaxNum.
     */
    private int timeoutNum;
    /**
     * Counts TCP receive errors; it is reset like timeoutNum, but against TryBy7MaxNum.
     */
    private int errorBy7Num;
    /**
     * When true, the next connectTcp skips the "Connecting" event once and clears the flag.
     */
    private boolean noConnectWifi = false;
    /**
     * Cleared on every connect and set on the first received data; a "socket closed" error fails
     * the upgrade only while this is still false.
     */
    private boolean isReceiveData = false;
    /**
     * When true, the MAC and version reply requests device info instead of starting a flash.
     */
    private boolean isNoUpgrade = false;
    /**
     * When true, receive errors that match none of the known messages return without doing
     * anything.
     */
    private boolean isUpgrading = false;
    /**
     * A count must exceed its limit, so the 11th timeout or the 21st receive error ends the
     * attempt.
     */
    private int TryTimeoutMaxNum = 10;
    private int TryBy7MaxNum = 20;
    private String currentSSID = "";
    /**
     * Promise of the latest upgradeDevice call; a new call replaces it, and both the handler and
     * the TCP observer resolve whatever is stored here at that moment.
     */
    private Promise upgradePromise = null;

    /**
     * The app's own UDP port, where search replies arrive, and the controller's UDP port, where
     * searches go.
     */
    public static final int UDP_LOCAL_PORT = 9601;
    public static final int UDP_CONTROLLER_PORT = 9600;

    static {
        // Runs once when the class loads, before any instance compares TCP replies with CmdCode's
        // constants.
        CmdCode.init();
    }

    public LegacyUtilNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // SocketApp is created and started by hand here, and UDP is bound as the module is built,
        // so discovery can run at once.
        SocketApp socketApp = new SocketApp();
        socketApp.onCreate();
        EchoManager.getInstance().connectUDP(UDP_LOCAL_PORT, UDP_CONTROLLER_PORT);
    }

    @ReactMethod
    public void startDiscovery(Promise promise) {
        // The previous observer is removed before a new one is made, so repeated startDiscovery
        // calls leave only one observer registered.
        EchoManager.getInstance().deleteUdpObserver(udpObserver);
        udpObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {

                if (arg instanceof Map) {
                    Map map = (Map) arg;
                    String event = (String) map.get("event");
                    if ("update_list".equals(event)) {
                        if (UdpUtil.results.size() > 0) {
                            // The event carries no payload; JavaScript has to call
                            // getDiscoveredDevices to read the list.
                            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("LegacyControllerDiscovered", null);
                        }
                    } else if (event.equals("udp_error")) {
                    }
                }
            }
        };
        EchoManager.getInstance().addUdpObserver(udpObserver);
        UdpUtil.searchDevice();
        // Resolves as soon as the search is sent, not when devices answer; answers arrive through
        // the event above.
        promise.resolve(true);
    }

    @ReactMethod
    public void refreshDiscovery(Promise promise) {
        // Keeps the current observer and only sends the search again.
        UdpUtil.searchDevice();
        promise.resolve(true);
    }

    @ReactMethod
    public void stopDiscovery(Promise promise) {
        // Only stops the events; the UDP connection and UdpUtil.results stay as they are.
        EchoManager.getInstance().deleteUdpObserver(udpObserver);
        promise.resolve(true);
    }

    @ReactMethod
    public void getDiscoveredDevices(Promise promise) {
        WritableArray deviceList = new WritableNativeArray();
        for (MyWifi u : UdpUtil.results) {
            WritableMap device = new WritableNativeMap();
            device.putString("ssid", u.SSID);
            device.putString("bssid", u.BSSID);
            // The address is read from each result's capabilities field.
            device.putString("ipAddress", u.capabilities);
            deviceList.pushMap(device);
        }

        promise.resolve(deviceList);
    }

    @ReactMethod
    public void upgradeDevice(String ipAddress, String ssid, Promise promise) {
        // The SSID is passed as both constructor arguments; getName later supplies the name stored
        // in DataManager.
        BaseDevice bd = new BaseDevice(ssid, ssid);
        bd.setIp(ipAddress);
        upgradePromise = promise;

        // The handler is created once and reused; it reads upgradePromise when a message arrives,
        // so each later upgrade resolves its own promise.
        if (upgradeHandler == null) {
            upgradeHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // A what of -1 means failure; 5 carries either "finish" or progress as
                        // "sent,total".
                        case -1:
                            upgradeInfo("Upgrade failed", -1, numberOfSteps);
                            upgradePromise.resolve(false);
                            break;
                        case 5:
                            if (msg.obj.equals("finish")) {
                                upgradeInfo("Upgrade success", numberOfSteps, numberOfSteps);
                                upgradePromise.resolve(true);
                            } else {
                                String[] split = msg.obj.toString().split(",");

                                // Turns the counts into a percentage with integer division, e.g.
                                // "40,200" gives 40*100/200 = 20, sent as step 23 of 103; "1,3"
                                // gives 33.
                                int currentStep = Integer.valueOf(split[0]) * 100 / Integer.valueOf(split[1]);
                                upgradeInfo("Transfering data", currentStep + 3, numberOfSteps);
                            }
                            break;
                        default:
                    }
                }
            };
        }
        connectTcp(bd, upgradeHandler);
    }

    /**
     * Three setup steps (connect, request info, start upgrade) plus 100 percent of transfer, so
     * the transfer maps onto steps 3 to 103.
     */
    private int numberOfSteps = 103;

    /**
     * Sends an "Upgrade" event to JavaScript; a step of -1 marks failure.
     */
    private void upgradeInfo(String message, int step, int max) {
        WritableMap upgradeInfo = new WritableNativeMap();
        upgradeInfo.putString("message", message);
        upgradeInfo.putInt("step", step);
        upgradeInfo.putInt("max", max);

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("Upgrade", upgradeInfo);
    }

    private Handler upgradeHandler = null;

    private void connectTcp(final BaseDevice baseDevice, final Handler handler) {
        // Cleared on every connect and retry, so the "socket closed" check only looks at data from
        // the current connection.
        isReceiveData = false;
        if (noConnectWifi) {
            noConnectWifi = false;
        } else {
            upgradeInfo("Connecting", 1, numberOfSteps);
        }
        tcpObserver = null;
        // A fresh observer is built on each call, including each retry that calls connectTcp
        // again.
        tcpObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof Map) {
                    Map map = (Map) arg;
                    String event = (String) map.get("event");
                    // On connect the counters reset, the IP and SSID go into DataManager, and the
                    // MAC and version request is sent as step 2.
                    if ("success".equals(event)) {
                        timeoutNum = 0;
                        errorBy7Num = 0;
                        DataManager.getInstance().getInfo().setIp((String) map.get("ip"));
                        DataManager.getInstance().getInfo().setName(currentSSID);
                        SendManager.getMacAndVersion(DataManager.getInstance().getInfo());
                        upgradeInfo("Request Info", 2, numberOfSteps);
                    } else if (event.equals("end")) {
                        upgradeInfo("Disconnected", -1, numberOfSteps);
                        upgradePromise.resolve(false);
                    } else if ("error".equals(event)) {
                        int code = (int) map.get("code");
                        // A timeout retries through a recursive connectTcp; once the count passes
                        // TryTimeoutMaxNum, the TCP link is dropped and the promise resolves with
                        // false.
                        if (ErrorCode.TCP_CONNECT_ERROR_BY_TIMEOUT == code) {//超时
                            timeoutNum++;
                            if (timeoutNum > TryTimeoutMaxNum) {
                                timeoutNum = 0;
                                EchoManager.getInstance().disconnectTcp(baseDevice.getIp());
                                upgradeInfo("Timed out during connection", -1, numberOfSteps);
                                upgradePromise.resolve(false);
                                return;
                            }
                            connectTcp(baseDevice, handler);
                        } else if (ErrorCode.TCP_RECEIVE_ERROR == code) {
                            errorBy7Num++;
                            if (errorBy7Num > TryBy7MaxNum) {
                                errorBy7Num = 0;
                                EchoManager.getInstance().disconnectTcp(baseDevice.getIp());
                                upgradeInfo("Too many errors during connection", -1, numberOfSteps);
                                upgradePromise.resolve(false);
                                return;
                            }
                            String msg = (String) map.get("msg");
                            if (msg.toLowerCase().contains("is unreachable")) {
                                upgradeInfo(msg, -1, numberOfSteps);
                                upgradePromise.resolve(false);
                            } else if (msg.toLowerCase().contains("caused connection abort")) {
                                upgradeInfo(msg, -1, numberOfSteps);
                                upgradePromise.resolve(false);
                            } else if (msg.toLowerCase().contains("connection refused")) {
                                upgradeInfo(msg, -1, numberOfSteps);
                                upgradePromise.resolve(false);
                            } else if (msg.toLowerCase().contains("no route to host")) {
                                upgradeInfo(msg, -1, numberOfSteps);
                                upgradePromise.resolve(false);
                            } else if (msg.toLowerCase().contains("permission")) {
                                upgradeInfo(msg, -1, numberOfSteps);
                                upgradePromise.resolve(false);
                            } else if (msg.toLowerCase().contains("socket closed") && !isReceiveData) {
                                upgradeInfo(msg, -1, numberOfSteps);
                                upgradePromise.resolve(false);
                            } else {
                                if (isUpgrading) {
                                    return;
                                }
                            }
                        } else if (ErrorCode.TCP_CONNECT_ERROR == code) {
                            upgradeInfo("Connection failed. Please restart controller and app.", -1, numberOfSteps);
                            upgradePromise.resolve(false);
                        }
                    } else if ("receive".equals(event)) {
                        // Marks that data has arrived, so a later "socket closed" error no longer
                        // fails the upgrade.
                        isReceiveData = true;

                        byte[] tcpByte = (byte[]) map.get("msg");
                        // The bytes are turned into a String with the platform default charset,
                        // only to look for the reply markers.
                        String tcp_msg = new String(tcpByte);
                        // ParseUtil.work gets the raw bytes before the branches below read
                        // DataManager's info, for example getVersion.
                        ParseUtil.work(tcpByte);

                        if (tcp_msg.contains(CmdCode.GetMacAndVersion_Ack)) {
                            DataManager.getInstance().getInfo().setIp(baseDevice.getIp());
                            DataManager.getInstance().getInfo().setName(baseDevice.getName());
                            // Sends the current time to the device before choosing between
                            // upgrading and asking for info.
                            SendManager.setTime(TimeUtil.getNowTimeStr(), baseDevice);
                            if (!isNoUpgrade) {
                                // GatewayUpgradeTCP is created and started on the UI thread.
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Flash the image for the slot the device is not running from
                                        if (DataManager.getInstance().getInfo().getVersion().contains("A")) {
                                            upgradeInfo("Starting upgrade process, Bin B", 3, numberOfSteps);
                                            // The two branches differ only in the message and the
                                            // raw resource; the remaining arguments are the same,
                                            // and progress returns through the handler.
                                            new GatewayUpgradeTCP(reactContext, baseDevice, handler, R.raw.solarcontrol_v2_25_0x81000_2m1m_160, false, null, null).start();
                                        } else {
                                            upgradeInfo("Starting upgrade process, Bin A", 3, numberOfSteps);

                                            new GatewayUpgradeTCP(reactContext, baseDevice, handler, R.raw.solarcontrol_v2_25_0x1000_2m1m_160, false, null, null).start();
                                        }
                                    }
                                });
                            } else {
                                // If no upgrade is wanted, device info is requested instead, and
                                // its reply is handled in the branch below.
                                SendManager.getDeviceInfo(DataManager.getInstance().getInfo());
                            }
                        } else if (tcp_msg.contains(CmdCode.GetDeviceInfo_Ack)) {
                            // The device info reply clears isNoUpgrade and removes this observer
                            // for the device IP, which ends observation of this connection.
                            isNoUpgrade = false;
                            if (!DataManager.getInstance().getInfo().getAutoModePower()) {
                                EchoManager.getInstance().deleteTcpObserver(baseDevice.getIp(), tcpObserver);
                            } else {
                                EchoManager.getInstance().deleteTcpObserver(baseDevice.getIp(), tcpObserver);
                            }
                            EchoManager.getInstance().deleteTcpObserver(baseDevice.getIp(), tcpObserver);
                        }
                    }
                }
            }
        };
        // Opens the TCP connection; from here on, all progress arrives through the observer's
        // update.
        EchoManager.getInstance().connectTcp(baseDevice, tcpObserver);
    }

    /**
     * Returns true only when the name matches the SSID of a result from the last discovery; null
     * returns false.
     */
    private boolean checkDeviceIsLuYou(String name) {
        if (name == null) return false;
        for (int i = 0; i < UdpUtil.results.size(); i++) {
            if (name.equals(UdpUtil.results.get(i).SSID)) return true;
        }
        return false;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under the name "LegacyUtil".
        return TAG;
    }
}
