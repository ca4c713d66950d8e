/*
 * Wraps one serial node path. ttyOpen opens the node read-write and builds the input and output
 * streams that ttyRead and ttyWrite use. ttyInit sets the line separately, by running stty on the
 * same path. ttyClose closes the descriptor and clears all three fields. Before a successful
 * ttyOpen, and after ttyClose, the streams are null, so reads and writes return -1 without
 * touching the node.
 */
package com.cydaza.tty;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A serial TTY node: open, line settings, read, write and close. Reads wait at most one second
 * for the first byte, so a missing reply ends the read instead of blocking it.
 */
public class TtyDevice {
    private final String mPath;
    private ParcelFileDescriptor mPfd;
    private FileInputStream mIn;
    private FileOutputStream mOut;

    public TtyDevice(String path) {
        mPath = path;
    }

    /**
     * @return the open descriptor, or -1 when the node can't be opened
     */
    public int ttyOpen() {
        try {
            mPfd = ParcelFileDescriptor.open(new File(mPath), ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            return -1;
        }
        // Both streams wrap the one descriptor held in mPfd, so closing mPfd in ttyClose is what
        // releases the node.
        mIn = new FileInputStream(mPfd.getFileDescriptor());
        mOut = new FileOutputStream(mPfd.getFileDescriptor());
        return mPfd.getFd();
    }

    /**
     * Sets the line: raw, no echo, the given speed, data bits, stop bits, parity (0 none, 1 odd,
     * 2 even) and flow control, with the one-second read timeout.
     *
     * @return 0 when the line was set, otherwise -1
     */
    public int ttyInit(int baudRate, int dataBits, int stopBits, int parity, boolean hardwareFlow,
            boolean softwareFlow) {
        // ttyInit(115200, 8, 1, 2, false, false) runs stty -F path raw -echo 115200 cs8 -cstopb
        // parenb -parodd -crtscts -ixon -ixoff min 0 time 10. Any stop-bit count but 2 gives one
        // stop bit, and any parity but 0 or 1 gives even parity. With min 0 time 10, a read
        // returns after ten tenths of a second even when no byte came.
        String[] stty = {"stty", "-F", mPath, "raw", "-echo", String.valueOf(baudRate),
                "cs" + dataBits, stopBits == 2 ? "cstopb" : "-cstopb",
                parity == 0 ? "-parenb" : "parenb", parity == 1 ? "parodd" : "-parodd",
                hardwareFlow ? "crtscts" : "-crtscts", softwareFlow ? "ixon" : "-ixon",
                softwareFlow ? "ixoff" : "-ixoff", "min", "0", "time", "10"};
        try {
            // Only stty's exit status counts; its output is never read.
            return new ProcessBuilder(stty).start().waitFor() == 0 ? 0 : -1;
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }

    /**
     * @return the number of bytes read, or -1 when nothing came or the TTY is not open
     */
    public int ttyRead(byte[] buf, int offset, int len) {
        try {
            return mIn == null ? -1 : mIn.read(buf, offset, len);
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * @return the number of bytes written, or -1
     */
    public int ttyWrite(byte[] buf, int offset, int len) {
        try {
            if (mOut == null) {
                return -1;
            }
            mOut.write(buf, offset, len);
            return len;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * @return 0 when closed, otherwise -1
     */
    public int ttyClose() {
        try {
            mPfd.close();
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            // The finally clears the fields even when close throws, so later reads and writes see
            // null and return -1.
            mPfd = null;
            mIn = null;
            mOut = null;
        }
    }
}
