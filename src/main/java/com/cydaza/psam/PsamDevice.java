/*
 * Controls a PSAM card module through two channels. sysfs attribute files drive the power,
 * download-mode and card-selection lines, and a serial tty carries command frames and replies.
 * Power and switch writes report no failure to the caller. Each exchange writes a frame, sleeps a
 * fixed second and then does a single read, so a reply is whatever has arrived by then, up to the
 * buffer size. deviceOpen() sets up the port and records it as opened, and deviceClose() acts only
 * after that.
 */
package com.cydaza.psam;

import android.util.Log;

import com.cydaza.OdmUtil;
import com.cydaza.misc.MiscDevice;
import com.cydaza.tty.TtyDevice;

import java.io.FileWriter;
import java.io.IOException;

public class PsamDevice {
    private static final String TAG = "PsamDevice";
    /**
     * The same one-second wait is used after the download line drops in powerOn() and between each
     * write and read.
     */
    private static final int RESET_MILLIS = 1000;
    private static final int HW_INIT_MILLIS = 100;

    private static final String DEV_TTY  = "/dev/ttySC1";
    private static final String PSAM_GOTO_DOWNLOAD = "/sys/class/misc/psam/goto_download";
    private static final String PSAM_POWER_EN = "/sys/class/misc/psam/power_en";
    private static final String PSAM_SWITCH_FILE = "/sys/class/misc/psam/psam_switch";
    
    private MiscDevice  mMiscDev;
    private TtyDevice   mTtyDev;
    private boolean mOpened = false;
    
    public PsamDevice() {
    	
        this(DEV_TTY);
    }

    public PsamDevice(String ttyDev) {
    	    mTtyDev = new TtyDevice(ttyDev);
    }
    
    public void powerOn() {
        // Power-on drives the download line low, waits, then enables power. powerOff() reverses
        // both writes with no delay.
        writePsamFile(PSAM_GOTO_DOWNLOAD, "0");
        OdmUtil.delayms(RESET_MILLIS);
        writePsamFile(PSAM_POWER_EN, "1");
    }
    public void powerOff() {
        writePsamFile(PSAM_GOTO_DOWNLOAD, "1");
        writePsamFile(PSAM_POWER_EN, "0");
    }
    
    
    public void deviceSwitch(String card) {
    	writePsamFile(PSAM_SWITCH_FILE, card);
    }
    
    public boolean deviceReset() {
    	// The reply is capped at 19 bytes. Bytes that the read does not fill stay zero and show as
    	// "00" in the hex string.
    	byte[] reset = new byte[19];
    	deviceWrite(resetVersion());
    	OdmUtil.delayms(RESET_MILLIS);
    	deviceRead(reset);
    	
    	String result = BCDHelper.BytesToHexString(reset, 0, reset.length);

		// Success means "6100" appears anywhere in the hex text, not at a fixed offset.
		return isContain(result, "6100");
    }
    
    public int sendCmd(byte[] in, byte[] out) {
    	deviceWrite(in);
    	OdmUtil.delayms(RESET_MILLIS);
    	// Returns the tty read result. The caller's out buffer size caps how much of the reply is
    	// kept.
    	return deviceRead(out);
    }
    
    private boolean isContain(String s1, String s2) {

    	if(s1.contains(s2) == true) {
    		return true;
    	}else {
    		return false;
    	}

    }
    
    public int deviceOpen() {
        int fd = mTtyDev.ttyOpen();
        // Only a descriptor above zero counts as opened. Zero or a negative value leaves the port
        // uninitialised and mOpened false, and the value is returned unchanged.
        if (fd > 0) {
            mTtyDev.ttyInit(9600, 8, 1, 0, false, false);
            mOpened = true;
        }
        return fd;
    }

    public int deviceClose() {
        // When the port was never opened, -1 is returned without touching the tty.
        int ret = -1;
        if (mOpened) {
            ret = mTtyDev.ttyClose();
            mOpened = false;
        }
        return ret;
    }

    public int deviceRead(byte[] readBuf) {
        return deviceRead(readBuf, 0, readBuf.length);
    }

    public int deviceRead(byte[] readBuf, int bufLen) {
        return deviceRead(readBuf, 0, bufLen);
    }

    public int deviceRead(byte[] readBuf, int offset, int bufLen) {
        return mTtyDev.ttyRead(readBuf, offset, bufLen);
    }


    public int deviceWrite(byte[] data) {
        return deviceWrite(data, 0, data.length);
    }

    public int deviceWrite(byte[] data, int dataLen) {
        return deviceWrite(data, 0, dataLen);
    }

    public int deviceWrite(byte[] data, int offset, int dataLen) {
        return mTtyDev.ttyWrite(data,offset,  dataLen);
    }

    private void writePsamFile(String filename, String value) {
        // try-with-resources closes the writer on every path. An IOException is logged and
        // swallowed, so powerOn, powerOff and deviceSwitch cannot tell that a write failed.
        try (FileWriter mFileWriter = new FileWriter(filename)) {
            mFileWriter.write(value);
        }catch(IOException e) {
            Log.e(TAG,"IOException caught while writting stream", e);
        }
    }

    private byte[] resetVersion() {
        // A new array is built on each call, so a caller may change the returned frame freely.
        byte[] reset_version = new byte[7];

    	reset_version[0] = 0x02; // STX
    	reset_version[1] = 0x00;
    	reset_version[2] = 0x02; // Length
    	reset_version[3] = 0x01;
    	reset_version[4] = 0x61; // Function Code
    	reset_version[5] = 0x03; // ETX
    	reset_version[6] = 0x61; // EXCLUSIVE-OR

		return reset_version;
    }
    


}
