/*
 * Process-wide holder of the current device Info and of outgoing messages cached by command key.
 * getInstance creates the one instance on its first call, and ParseUtil reads both the Info and
 * the cache.
 */
package de.ralteto.rgbled.newmodule;

import de.ralteto.rgbled.newmodule.bean.Info;

import java.util.HashMap;
import java.util.Map;

public class DataManager {
    private static DataManager instance;
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    private DataManager() {
    }
    private String MD5weekData = "";
    private Info info = new Info();

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }
    //发送缓存cmd,用于响应
    private Map<String,String> sendCachMap = new HashMap<>();
    //存储数据
    public void setCacheMsg(String cmd,String msg) {
        // A later message under the same key replaces the earlier one, so only the newest is kept.
        // getCacheMsg returns null for a key that was never stored.
        this.sendCachMap.put(cmd, msg);
    }
    //获取数据
    public String getCacheMsg(String cmd) {
        return this.sendCachMap.get(cmd);
    }
}
