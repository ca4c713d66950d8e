package com.cydaza.example;

import android.content.Context;

import com.cydaza.n56xx.N56xxDevice;
import com.cydaza.psam.BCDHelper;
import com.cydaza.psam.PsamDevice;
import com.cydaza.se4500.SE4500Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The library's example: does an app's part with each device and prints what it gets. Not a test
 * (the test run leaves it out, and it asserts nothing); the README runs it with
 * mvn -B test -Dtest=DeviceExample, on the stand-ins and the label in target/scene.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // The PSAM module's stand-in gives the TTY to open instead of /dev/ttySC1.
        Process module = new ProcessBuilder("target/native/psam-module").start();
        String tty = new BufferedReader(new InputStreamReader(module.getInputStream())).readLine();
        PsamDevice psam = new PsamDevice(tty);
        psam.powerOn();
        psam.deviceOpen();
        System.out.println("PSAM deviceReset: " + psam.deviceReset());
        // Frame layout: STX 0x02, 0x00, data length 4, the data 01 A4 12 34, ETX 0x03, then the
        // XOR of the bytes from 0x00 through ETX: 00^04^01^A4^12^34^03 = 0x84.
        byte[] command = {0x02, 0x00, 0x04, 0x01, (byte) 0xA4, 0x12, 0x34, 0x03, (byte) 0x84};
        byte[] reply = new byte[32];
        int n = psam.sendCmd(command, reply);
        // The count is clamped at 0 because a negative length would give BytesToHexString a
        // negative StringBuilder capacity, which throws.
        System.out.println("PSAM reply: " + BCDHelper.BytesToHexString(reply, 0, Math.max(n, 0)));
        psam.deviceClose();
        psam.powerOff();
        // The module process is ended only after the device has been closed and powered off.
        module.destroy();

        N56xxDevice n56xx = new N56xxDevice(context);
        n56xx.open();
        n56xx.startScan();
        System.out.println("N56xx readBarcode: " + n56xx.readBarcode());
        n56xx.close();

        SE4500Device se4500 = new SE4500Device(context);
        se4500.open();
        se4500.startDecode();
        System.out.println("SE4500 readBarcode: " + se4500.readBarcode()
                + ", getBarcodeType: " + se4500.getBarcodeType());
        se4500.close();
    }
}
