/*
 * Holds the lamp's reported state as raw strings on top of BaseDevice. Setters store values
 * exactly as given, and getters convert them on read. Flag getters return true only for the exact
 * string "1", so null, "0" or any other value reads as off. Colour and brightness getters parse
 * with Integer.valueOf, so they throw NumberFormatException while the field is null or
 * non-numeric. The lunch times and the shift time start at "0"; every other field starts as null.
 */
package de.ralteto.rgbled.newmodule.bean;

import cn.calvito.socketmodule.tcp.BaseDevice;

public class Info extends BaseDevice {
    private String lampPower;//灯是否开启，0 不开启  1开启
    private String brightness;//指令不带亮度，则显示0，亮度1~255
    private String white;//指令不带颜色，则显示0，颜色0~255
    private String yellow;//指令不带颜色，则显示0，颜色0~255
    //rgb颜色
    private String red;//指令不带颜色，则显示0，颜色0~255
    private String green;//指令不带颜色，则显示0，颜色0~255
    private String blue;//指令不带颜色，则显示0，颜色0~255
    private String rgbPower;//RGB是否开启，0 不开启  1开启
    private String rgbMode;//模式ID

    private String currentAutoModePower;//自动模式是否运行中 0停止 1运行

    private String runMode;// 0、关闭模式；1、标准模式 2、定时模式 3、闪频模式 4、律动模式  5、服务器模式

    private String lunchPower;//午餐模式是否开启
    private String lunchStartTime = "0";//午餐开始时间
    private String lunchEndTime = "0";//午餐结束时间

    private String shiftTimePower;//倒班时间模式是否启用
    private String shiftTime = "0";

    private String flashPower;//闪频模式是否开启

    private String autoModePower;//自动模式是否启用

    private String acclimatizesPower;//调光模式是否开启

    private String telecontrolState;//是否在此页修改了设置

    private String deviceType;//1:普通蓝灯；2:音乐律动；3：房间模块灯

    public boolean getLampPower() {
        // Before any call to setLampPower the field is null, which reads as off.
        return "1".equals(lampPower);
    }

    public void setLampPower(String lampPower) {
        this.lampPower = lampPower;
    }

    public int getBrightness() {
        // The parsed Integer is unboxed. A hex value such as "FF" is not accepted and throws
        // NumberFormatException.
        return Integer.valueOf(brightness);
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public int getWhite() {
        return Integer.valueOf(white);
    }

    public void setWhite(String white) {
        this.white = white;
    }

    public int getYellow() {
        return Integer.valueOf(yellow);
    }

    public void setYellow(String yellow) {
        this.yellow = yellow;
    }

    public int getRed() {
        // Uses the same parse rule as getBrightness; the 0–255 range is not checked here.
        return Integer.valueOf(red);
    }

    public void setRed(String red) {
        this.red = red;
    }

    public int getGreen() {
        return Integer.valueOf(green);
    }

    public void setGreen(String green) {
        this.green = green;
    }

    public int getBlue() {
        return Integer.valueOf(blue);
    }

    public void setBlue(String blue) {
        this.blue = blue;
    }

    public boolean getRgbPower() {
        return "1".equals(rgbPower);
    }

    public void setRgbPower(String rgbPower) {
        this.rgbPower = rgbPower;
    }

    public String getRgbMode() {
        // Returns the raw mode ID string without conversion.
        return rgbMode;
    }

    public void setRgbMode(String rgbMode) {
        this.rgbMode = rgbMode;
    }

    public boolean getCurrentAutoModePower() {
        return "1".equals(currentAutoModePower);
    }

    public void setCurrentAutoModePower(String currentAutoModePower) {
        this.currentAutoModePower = currentAutoModePower;
    }

    public String getRunMode() {
        // Stays a string, so callers compare it against "0" to "5" rather than against numbers.
        return runMode;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public boolean getLunchPower() {
        return "1".equals(lunchPower);
    }

    public void setLunchPower(String lunchPower) {
        this.lunchPower = lunchPower;
    }

    public String getLunchStartTime() {
        // Defaults to "0" rather than null, unlike the flag fields.
        return lunchStartTime;
    }

    public void setLunchStartTime(String lunchStartTime) {
        this.lunchStartTime = lunchStartTime;
    }

    public String getLunchEndTime() {
        return lunchEndTime;
    }

    public void setLunchEndTime(String lunchEndTime) {
        this.lunchEndTime = lunchEndTime;
    }

    public boolean getShiftTimePower() {
        return "1".equals(shiftTimePower);
    }

    public void setShiftTimePower(String shiftTimePower) {
        this.shiftTimePower = shiftTimePower;
    }

    public String getShiftTime() {
        return shiftTime;
    }

    public void setShiftTime(String shiftTime) {
        this.shiftTime = shiftTime;
    }

    public boolean getFlashPower() {
        return "1".equals(flashPower);
    }

    public void setFlashPower(String flashPower) {
        this.flashPower = flashPower;
    }

    public boolean getAcclimatizesPower() {
        return "1".equals(acclimatizesPower);
    }

    public void setAcclimatizesPower(String acclimatizesPower) {
        this.acclimatizesPower = acclimatizesPower;
    }

    public String getTelecontrolState() {
        return telecontrolState;
    }

    public void setTelecontrolState(String telecontrolState) {
        this.telecontrolState = telecontrolState;
    }

    public String getDeviceType() {
        // Returns the raw type string with no check on its value.
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean getAutoModePower() {
        // Reads "1" as enabled; this is separate from getCurrentAutoModePower, which reports
        // whether auto mode is running.
        return "1".equals(autoModePower);
    }

    public void setAutoModePower(String autoModePower) {
        this.autoModePower = autoModePower;
    }

    @Override
    public String toString() {
        // Returns the fixed text "----", so logging an Info shows none of its fields.
        return "----";
    }
}
