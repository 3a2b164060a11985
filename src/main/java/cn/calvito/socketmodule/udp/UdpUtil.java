/*
 * Keeps the shared list of devices found by UDP search and sends the encrypted search command.
 * searchDevice clears the list, appends a time-and-weekday suffix to UdpClientHandler.C_search,
 * encrypts the text with the send key and IV, and sends it twice through EchoManager. Replies come
 * back through UdpClientHandler, which calls getSetWifiInfo to add an entry or replace the one
 * with the same BSSID.
 */
package cn.calvito.socketmodule.udp;

import android.os.SystemClock;

import cn.calvito.socketmodule.EchoManager;
import cn.calvito.socketmodule.MyWifi;
import cn.calvito.socketmodule.SocketApp;
import cn.calvito.socketmodule.xxdata.AESUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UdpUtil {

    /**
     * 获得当前时间
     *
     * @return
     */
    public static String getNowTimeNo_Str() {
        // Example: 14:30:05 on a Wednesday gives "143005". DAY_OF_WEEK is 4 (Sunday is 1), minus 1
        // gives 3, so the result is "1430053"; the suffix runs from 0 on Sunday to 6 on Saturday.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        String date = dateFormat.format(Calendar.getInstance().getTime());
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String index = String.format("%01d", dayOfWeek);
        int i = Integer.valueOf(index);
        i--;
        return date + i;
    }

    /**
     * Holds one entry per BSSID; it is emptied at the start of each search.
     */
    public static List<MyWifi> results = new ArrayList<>();

    /**
     * Where searches go: a setting, the broadcast address unless a caller points it elsewhere.
     */
    public static String searchAddress = "255.255.255.255";

    /**
     * 转换得到的验证
     *
     * @param records
     * @return
     */
    public static void getSetWifiInfo(String[] records, String ip) {
        // Null input, or fewer than five fields, records nothing.
        if (records == null || records.length < 5)
            return;
        try {
            MyWifi wifi = new MyWifi();
            // timestamp is set to -1, and capabilities carries the sender's IP rather than
            // security flags.
            wifi.timestamp = -1;
            wifi.SSID = records[4];
            wifi.BSSID = records[2];
            wifi.capabilities = ip;
            boolean isExist = false;
            // Linear scan by BSSID. A repeat reply replaces the earlier entry in its position, so
            // duplicates never accumulate.
            for (int i = 0; i < results.size(); i++) {
                String BSSID = results.get(i).BSSID;
                if (wifi.BSSID.equals(BSSID)) {
                    isExist = true;
                    results.set(i, wifi);
                    break;
                }
            }
            if (!isExist) {
                results.add(wifi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送搜索命令
     */
    public static void searchDevice() {
        // Cleared first, so the list holds only replies to this search.
        results.clear();
        String timeWeek = getNowTimeNo_Str();

        //UDP搜索
        try {
            String msg = UdpClientHandler.C_search + timeWeek;
            byte[] UDP_Key = SocketApp.instance.aesInfo.sendKey;
            byte[] UDP_IV = SocketApp.instance.aesInfo.sendIv;
            byte[] bys = AESUtil.encode(UDP_Key, UDP_IV, msg.getBytes());
            EchoManager.getInstance().sendByUdp(bys, searchAddress);
            // The same packet goes out twice, 50 ms apart; duplicate replies collapse by BSSID in
            // getSetWifiInfo.
            SystemClock.sleep(50);
            EchoManager.getInstance().sendByUdp(bys, searchAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
