/*
 * Feeds ack strings straight to ParseUtil.work and checks what lands in the Info that DataManager
 * holds, with no link opened. Info-carrying acks are parsed field by field, including a wifi name
 * found by its length. Setting acks carry no values, so those tests first call a SendManager
 * method with the same Info, and the ack then stores what was sent.
 */
package de.ralteto.rgbled.newmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.ralteto.mobile.solarcontrol.App;
import de.ralteto.rgbled.newmodule.bean.Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilTest {
    /**
     * Per the assertions, white comes from the third part (10), blue the seventh (50), rgb mode
     * the ninth (91), lunch end the fourteenth (780), and device type and run mode the last two
     * (3, 2).
     */
    private static final String DEVICE_INFO = "Garden-1-10-20-30-40-50-1-91-0-1-1-720-780-1-90-0-1-3-2";

    private Info info;

    @Before
    public void setUp() throws Exception {
        App.initLibrary();
        info = new Info();
        // A fresh Info is registered before each test, since ParseUtil writes into the one
        // DataManager holds.
        DataManager.getInstance().setInfo(info);
    }

    @Test
    public void deviceInfoOfTwentyOnePartsFillsInfoAndLeavesWifiAlone() {
        ParseUtil.work((CmdCode.GetDeviceInfo_Ack + DEVICE_INFO).getBytes());

        assertEquals("Garden", info.getName());
        assertEquals(10, info.getWhite());
        assertEquals(50, info.getBlue());
        assertEquals("91", info.getRgbMode());
        assertTrue(info.getAutoModePower());
        assertEquals("780", info.getLunchEndTime());
        assertEquals("3", info.getDeviceType());
        assertEquals("2", info.getRunMode());
        // With no wifi parts after the device info, the wifi flag reads "0".
        assertEquals("0", info.getWifiFlag());
    }

    @Test
    public void deviceInfoFindsAWifiNameThatHoldsADashByItsLength() {
        // In "5-8-my-patio-1-11-4-1" the 8 is the length of "my-patio", which lets the parser take
        // eight characters across the dash; the parts after it give the password flag, channel 11,
        // encryption 4 and hidden.
        ParseUtil.work((CmdCode.GetDeviceInfo_Ack + DEVICE_INFO + "-5-8-my-patio-1-11-4-1").getBytes());

        assertEquals("my-patio", info.getWifiName());
        assertTrue(info.isDefaultPasswordFlag());
        assertEquals("11", info.getChannel());
        assertEquals("4", info.getEncryption());
        assertTrue(info.isHidden());
    }

    @Test
    public void macAndVersionReadsBindFieldsOnlyWhenAllSevenPartsCome() {
        // Two fields fill only mac and version; bind stays false and the network IP null.
        ParseUtil.work((CmdCode.GetMacAndVersion_Ack + "AA:BB/SCA25").getBytes());
        assertEquals("AA:BB", info.getMac());
        assertEquals("SCA25", info.getVersion());
        assertFalse(info.isBind());
        assertEquals(null, info.getNetwordIP());

        // With the bind fields present, bind turns true and the network IP is set, while mac and
        // version are replaced.
        ParseUtil.work((CmdCode.GetMacAndVersion_Ack + "CC:DD/SCB20/patio/1/1").getBytes());
        assertEquals("CC:DD", info.getMac());
        assertEquals("SCB20", info.getVersion());
        assertTrue(info.isBind());
        assertEquals("1", info.getNetwordIP());
    }

    @Test
    public void autoModeParametersAckStoresHoursAndMinutesAsMinutes() {
        // The times go in as hours and minutes and are stored as minutes: 12:30 becomes 12 * 60 +
        // 30 = 750, 13:45 becomes 825, and 2:15 gives a shift of 135.
        SendManager.setAutoModePara("1-1-12-30-13-45-1-2-15", info);
        ParseUtil.work(CmdCode.SetAutoModePara_Ack.getBytes());

        assertTrue(info.getFlashPower());
        assertEquals("750", info.getLunchStartTime());
        assertEquals("825", info.getLunchEndTime());
        assertTrue(info.getShiftTimePower());
        assertEquals("135", info.getShiftTime());
    }

    @Test
    public void runModeZeroTurnsAutoModeOffAndKeepsTheRunModeAnyOtherIsStored() {
        // "3-1" stores run mode 3 and turns auto mode on; "0-0" below turns it off but leaves the
        // run mode at 3.
        SendManager.setRunMode("3-1", info);
        ParseUtil.work(CmdCode.SetRunMode_Ack.getBytes());
        assertTrue(info.getAutoModePower());
        assertEquals("3", info.getRunMode());
        assertTrue(info.getCurrentAutoModePower());

        SendManager.setRunMode("0-0", info);
        ParseUtil.work(CmdCode.SetRunMode_Ack.getBytes());
        assertFalse(info.getAutoModePower());
        assertEquals("3", info.getRunMode());
    }
}
