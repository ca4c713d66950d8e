/*
 * Drives a 2D scan engine through a native barcode-reader library, where reads complete
 * asynchronously. The static block loads the native libraries. open() checks that a sysfs file
 * names the engine "se4500", opens the reader and registers this object as its callback.
 * startDecode() starts a read, and the library later calls onDecodeComplete, which turns the bytes
 * into text in the chosen coding format. The text and a symbology name are stored for
 * readBarcode() and getBarcodeType() to hand out once. state, mIsDecoding and mIsDecodeFailed gate
 * the start and stop calls. A reported service failure makes the callbacks close, reopen and
 * re-send a fixed parameter set.
 */
package com.cydaza.se4500;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import com.cydaza.OdmUtil;
import com.zebra.adc.decoder.BarCodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SE4500Device implements BarCodeReader.DecodeCallback {
    private static final String TAG = "SE4500Device";
    private static final boolean DEBUG = false;
    /**
     * open() goes ahead only when the first line of this file reads exactly "se4500".
     */
    public static final String SE4500_EXIST = "/sys/devices/virtual/misc/moto_sdl/2d_exist_type";
    private static final String SERIAL_NUMBER_PATH = "/sys/devices/virtual/misc/moto_sdl/serial_number";
    private static final String MODEL_NUMBER_PATH = "/sys/devices/virtual/misc/moto_sdl/model_number";
    
    private int         mNumberOfCameras = 0;
    private String      mCodeData = null;
    private String      mCodeType = null;
    
    private static final int SCAN_ID = 1;
    
    private boolean	    mScanEnable = false;
    
    private static final int STATE_IDLE = 0;
    private static final int STATE_DECODE = 1;
    private static final int STATE_HANDSFREE = 2;
    private static final int STATE_PREVIEW = 3;
    private static final int STATE_SNAPSHOT = 4;
    private static final int STATE_VIDEO = 5;

    private BarCodeReader mBarCodeReader = null;
    private static final boolean saveSnapshot = false; 
    private boolean beepMode = true;
    private boolean snapPreview = false;
    private int   trigMode = 0;
    private boolean atMain = false;
    /**
     * startDecode() starts a read only from STATE_IDLE. It sets STATE_DECODE, and any decode
     * callback or setIdle() puts it back to idle.
     */
    private int state = STATE_IDLE;
    private int decodes = 0;
    private int motionEvents = 0;
    private int modechgEvents = 0;
    private int mResetEvents = 0;
    private int snapNum = 0;
    /**
     * No code in this class changes this flag, so signature-capture results are always turned into
     * text.
     */
    private static boolean sigcapImage = true; 
    /**
     * Static, so it is shared by every instance. startDecode() resets it, and a callback with
     * length -3 stores its symbology argument here.
     */
    private static int decCount = 0;
    /**
     * Set when the library throws on startDecode(). While it is set, startDecode() and
     * stopDecode() return at once, until close() or a zero-length callback clears it.
     */
    private boolean mIsDecodeFailed = false;
    
    private Context     mContext;
    private boolean     mIsDecoding = false;

    static{
        // One try covers all three loads, so a failure skips the libraries after it. The error is
        // only logged and the class still loads.
        try {
            System.loadLibrary("IAL");
            System.loadLibrary("SDL");
            System.loadLibrary("barcodereader");
        } catch( java.lang.UnsatisfiedLinkError ule ) {
            Log.e(TAG, "WARNING: Could not loadLibrary");
        }
    }
    
    public SE4500Device(Context context) {       
        mNumberOfCameras = Camera.getNumberOfCameras();        
        mContext = context;
    }

    public boolean isOpened() {
        return mScanEnable;
    }

    public boolean open() {
        // Passes the camera count as the reader id; with two cameras, for example, this opens id
        // 2.
        return open(mNumberOfCameras);
    }
    
    public boolean open(int scanId) {
        try{
            // The file check runs on every call, even when the reader is already open. A missing
            // file, an empty file (readLine gives null and the dereference throws into the catch)
            // or other text returns false and clears mScanEnable.
            File motofile = new File(SE4500_EXIST);
            if(!(motofile.exists())) {
                Log.e(TAG, "The file does not exist");
                mScanEnable = false;
                return mScanEnable;
            }
            
            BufferedReader input = new BufferedReader(new FileReader(motofile));
            String se4500exist = input.readLine();
            input.close();
            if(!(se4500exist.equals("se4500"))) {
                Log.e(TAG, "se4500 does not exist");
                mScanEnable = false;
                return mScanEnable;
            }
        } catch (Exception e) {
            Log.e(TAG, "se4500 does not exist");
            e.printStackTrace();
            mScanEnable = false;
            return mScanEnable;
        }
        
        if(mScanEnable) {
            return mScanEnable;
        }
        // Set before the library call so that the catch path's close() clears it again. A null
        // reader returns false without registering a callback.
        mScanEnable = true;
        try {
            mBarCodeReader = BarCodeReader.open(scanId, mContext);
            if(mBarCodeReader == null) {
                Log.e(TAG,"2D scan open failed");
                mScanEnable = false;
                return mScanEnable;
            }
            // Without this registration, results and events never reach onDecodeComplete and
            // onEvent.
            mBarCodeReader.setDecodeCallback(this);
        } catch(Exception  e) {
            Log.e(TAG, "open excp:" + e);
            close();
        }

        return mScanEnable;
    }
    
    public boolean close() {
            // setIdle() runs while the reader still exists, so a decode in progress is stopped
            // before release. The flags are reset so startDecode() can run after a reopen.
            setIdle();
            mScanEnable = false;
            mIsDecodeFailed = false;
            mIsDecoding = false;
        
            if (mBarCodeReader != null) {
                mBarCodeReader.release();
                mBarCodeReader = null;
            }
        return true;
    }
    
    public void startDecode() {
        // The four checks mean the reader is open, idle, has had no failed start and is not
        // already decoding. Any one failing returns silently.
        if (!mScanEnable) {
            return;
        }
        if(state != STATE_IDLE) {
            return;
        }
        if(mIsDecodeFailed) {
            return;
        }
        if(mIsDecoding) {
            return;
        }

        try{
            state = STATE_DECODE;
            mIsDecoding = true;
            decCount = 0;
            mBarCodeReader.startDecode();
        }catch(Exception ex){
            // state stays STATE_DECODE and mIsDecoding stays true here, so later starts are
            // refused until the failure flag is cleared.
            mIsDecodeFailed = true;
        }
    }
    
    public void stopDecode() {
        if (!mScanEnable) {
            return;
        }
        if(mIsDecodeFailed) {
            return;
        }
        if(!mIsDecoding){
            return;
        }
        
        // mIsDecoding stays set after this call, so startDecode() remains blocked until a callback
        // clears it or close() runs.
        setIdle();
    }
    
    /**
     * Written by the decode callback and consumed by the two getters below.
     */
    private String decodeDataString = null;
    private String decodeStatString = null;
    
    public String readBarcode() {
        // Take-once: each getter clears only its own field, so reading the data does not consume
        // the type. Both return null when no new result has arrived.
        String codeData = decodeDataString;
        decodeDataString = null;
        return codeData;
    }

    public String getBarcodeType() {
        String codeType = decodeStatString;
        decodeStatString = null;
        return codeType;
    }

    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
        // Every callback, errors included, ends STATE_DECODE, but a new start also needs
        // mIsDecoding to be clear.
        if (state == STATE_DECODE)
            state = STATE_IDLE;
        
        // For this length the symbology argument carries a value that is kept in decCount rather
        // than a symbology.
        if (length == -3) {
            decCount = symbology;
        }
        
        if (length > 0){
            // trigMode stays 0 in this class, so neither check matches and the reader is stopped
            // after each successful read.
            if ( !isHandsFree() && !isAutoAim()) {
                mBarCodeReader.stopDecode() ;
            }
            
            decodes += 1;

            // signature capture
            if (symbology == 105){
                Bitmap bmSig = null;
                if (sigcapImage) {
                    // The bitmap is decoded from the bytes after a 6-byte header, and only when
                    // the data is longer than that header. The text is still built from the whole
                    // buffer.
                    int scHdr = 6;
                    if (length > scHdr) {
                        bmSig = BitmapFactory.decodeByteArray(data, scHdr, length - scHdr);
                    }
                    decodeStatString = parseDecodeType(symbology);
                    decodeDataString = decodeByteToString(data);
                    // Trims to length characters. Math.min prevents an out-of-range substring when
                    // the decoded text is shorter; for example, 5 bytes decoding to 3 characters
                    // with length 5 keep all 3.
                    decodeDataString = decodeDataString.substring(0, Math.min(length, decodeDataString.length()));
                    mIsDecoding = false;
                }
            }else{
                // multi-part result: real symbology, part count, then length-prefixed parts
                if (symbology == 153 && data.length >= 2) {
                    // For example, {3, 2, x, x, 3, 'A','B','C', x, x, 2, 'D','E'} gives symbology
                    // 3 (Code 128) and the text "ABCDE". Each part skips two bytes, reads a length
                    // byte and copies that many bytes.
                    symbology = data[0];
                    int n = data[1];
                    int s = 2;
                    int d = 0;
                    int len = 0;
                    byte[] d99 = new byte[data.length];
                    for (int i = 0; i < n; i++) {
                        // The length byte is signed, so a part longer than 127 reads as negative
                        // and stops the loop. A part that would run past the buffer stops it too,
                        // and the parts already copied are kept.
                        s += 2;
                        if (s >= data.length) {
                            break;
                        }
                        len = data[s++];
                        if (len < 0 || len > data.length - s) {
                            break;
                        }
                        System.arraycopy(data, s, d99, d, len);
                        s += len;
                        d += len;
                    }
                    // Only the d copied bytes are kept, so no NUL padding follows the joined text.
                    data = Arrays.copyOf(d99, d);
                }
                // A symbology of 153 with fewer than two data bytes is not remapped, so it is
                // named "Unknow type 153".
                decodeStatString = parseDecodeType(symbology);
                decodeDataString = decodeByteToString(data);
                decodeDataString = decodeDataString.substring(0, Math.min(length, decodeDataString.length()));
                mIsDecoding = false;
            }
            
            if (decCount > 1)
            {
            }
        }else if(length != 0){
            // Of the negative lengths only -1 acts. Others, such as -3, leave mIsDecoding and
            // mIsDecodeFailed as they were.
            switch (length) {
                 case -1:
                     // decode service died: reopen and restore parameters
                     close();
                     
                     // Waits 100 ms after release and again after reopening before the parameters
                     // go out. If the reopen fails, each doSetParam() finds no reader and returns
                     // -1.
                     OdmUtil.delayms(100);
                     open();
                     OdmUtil.delayms(100);

                     doSetParam(0x2FD,0x0);
                     doSetParam(0x16, 0x0A);
                     doSetParam(0x17, 0x06);
                     doSetParam(0x7, 0x1);
                     doSetParam(0x48F, 0x1);
                     doSetParam(0x490, 0x2);
                     mIsDecoding = false;
                    break;
                 }
        }else{
            // The only callback path that clears mIsDecodeFailed.
            mIsDecodeFailed = false;
            mIsDecoding = false;
        }
    }
    
    private boolean isHandsFree() {
        return (trigMode == 0x7);
    }
    
    private boolean isAutoAim() {
        return (trigMode == 0x9);
    }

    private int setIdle() {
        // Marks the reader idle first, then stops whatever the previous state had started. It
        // returns that previous state for decode, hands-free, video and preview, and STATE_IDLE
        // otherwise. Preview also takes a picture with no callback after stopping.
        int prevState = state;
        int ret = prevState;
        state = STATE_IDLE;
        switch (prevState) {
            case STATE_DECODE:
            case STATE_HANDSFREE:
                mBarCodeReader.stopDecode();
            break;
            case STATE_VIDEO:
                mBarCodeReader.stopPreview();
            break;
            case STATE_PREVIEW:
                mBarCodeReader.stopPreview();
                mBarCodeReader.takePicture(null);
            break;
            case STATE_SNAPSHOT:
                ret = STATE_IDLE;
            break;
            default:
                ret = STATE_IDLE;
            break;
        }
        return ret;
    }

    /**
     * Events 5 and 6 are only counted. Event 7 runs the same recovery as a -1 decode result, where
     * close() is what clears mIsDecoding. Other events are ignored.
     */
    @Override
    public void onEvent(int event, int info, byte[] data,
            BarCodeReader barCodeReader) {
        switch (event) {
        case 6:
            motionEvents += 1;
            break;
        case 5:
            modechgEvents += 1;
            break;
        case 7:
            // service reset: reopen and restore parameters
            mResetEvents += 1;
            close();
            OdmUtil.delayms(100);
            open();
            OdmUtil.delayms(100);
            
            doSetParam(0x2FD,0x0);
            doSetParam(0x16, 0x0A);
            doSetParam(0x17, 0x06);
            doSetParam(0x7, 0x1);
            doSetParam(0x48F, 0x1);
            doSetParam(0x490, 0x2);
            break;
        }
    }
    
    public int doGetParam(int num) {
        try{
            // Only NumberFormatException maps to -1, and other exceptions reach the caller. The
            // library value is returned unchanged.
            return mBarCodeReader.getNumParameter(num);
        }catch(NumberFormatException nx){
            return -1;
        }
    }

    public int doSetParam(int num, int val) {
        try {
            int ret = -1;
            // Returns -1 when no reader exists, as before open() or after close() or a failed
            // reopen.
            if (mBarCodeReader != null) {
                ret = mBarCodeReader.setParameter(num,val);
            }
            return ret;
        }catch(NumberFormatException nx){
            return -1;
        }
    }
    
    public static final int CODING_FORMAT_UNICODE = 0;
    public static final int CODING_FORMAT_GBK = 1;
    private int mCodingFormat = CODING_FORMAT_UNICODE;
    
    /**
     * Sets the character coding used to turn decoded bytes into text.
     * 
     * @param codingFormat CODING_FORMAT_UNICODE or CODING_FORMAT_GBK
     * @return  0, if succes , otherwise -1
     */
	public int setCodingFormat(int codingFormat) {
		// Any other value leaves the current format unchanged and returns -1.
		int ret = 0;
		if (codingFormat == CODING_FORMAT_UNICODE) {
			mCodingFormat = CODING_FORMAT_UNICODE;
		} else if (codingFormat == CODING_FORMAT_GBK) {
			mCodingFormat = CODING_FORMAT_GBK;
		} else {
			ret = -1;
		}
		return ret;
	}
    
    private String decodeByteToString(byte[] data){
        String str = "";
        
        // UNICODE means the platform default charset, which is UTF-8 on Android. GBK falls back to
        // that default if the runtime lacks GBK.
        if(mCodingFormat == CODING_FORMAT_UNICODE) {
            str = new String(data);
        }else if(mCodingFormat == CODING_FORMAT_GBK) {
            try {
                str = new String(data,"GBK");
            } catch (UnsupportedEncodingException ex) {
                str = new String(data);
            }
        }else{
            str = new String(data);
        }
        
        return str;
    }

    /**
     * Get the scanner's serial number.
     * 
     * @return the value of the scanner's serial number
     */
    public String getScannerSerialNum() {
        return readFile(SERIAL_NUMBER_PATH);
    }

    /**
     * Get the scanner's model number.
     * 
     * @return the value of the scanner's model number
     */
    public String getScannerModelNum() {
        return readFile(MODEL_NUMBER_PATH);
    }
    
    /**
     * a simple method to read all contents from the given file.
     * 
     * @param filePath
     *            is the path of the file.
     * @return the contents in the given file.
     */
    private static String readFile(String filePath) {
        // Returns "" for a missing file or an IOException. Otherwise the content is read in
        // 1024-character chunks and returned as is, including any trailing newline, so both number
        // getters give untrimmed text.
        String res = "";
        File file = new File(filePath);
        if (!file.exists()) {
            return res;
        }

        try {
            char[] buf = new char[1024];
            int count = 0;
            FileReader fileReader = new FileReader(file);
            while ((count = fileReader.read(buf)) > 0) {
                res += new String(buf, 0, count);
            }
            fileReader.close();
        } catch (IOException e) {
            res = "";
        }

        return res;
    }
    

    /**
     * Maps a symbology id to a readable name.
     * 
     * @param symbology
     * @return the symbology name
     * */
    private String parseDecodeType(int symbology) {
        // Ids not listed map to "Unknow type " plus the id; 42, for example, gives "Unknow type
        // 42".
        String decodeType = "";
        switch (symbology) {
        case 1:
            decodeType = "Code 39";
            break;
        case 2:
            decodeType = "Codabar";
            break;
        case 3:
            decodeType = "Code 128";
            break;
        case 4:
            decodeType = "Discrete (Standard) 2 of 5";
            break;
        case 5:
            decodeType = "IATA";
            break;
        case 6:
            decodeType = "Interleaved 2 of 5";
            break;
        case 7:
            decodeType = "Code 93";
            break;
        case 8:
            decodeType = "UPC-A";
            break;
        case 9:
            decodeType = "UPC-E0";
            break;
        case 10:
            decodeType = "EAN-8";
            break;
        case 11:
            decodeType = "EAN-13";
            break;
        case 12:
            decodeType = "Code 11";
            break;
        case 13:
            decodeType = "Code 49";
            break;
        case 14:
            decodeType = "MSI";
            break;
        case 15:
            decodeType = "EAN-128";
            break;
        case 16:
            decodeType = "UPC-E1";
            break;
        case 17:
            decodeType = "PDF-417";
            break;
        case 18:
            decodeType = "Code 16K";
            break;
        case 19:
            decodeType = "Code 39 Full ASCII";
            break;
        case 20:
            decodeType = "UPC-D";
            break;
        case 21:
            decodeType = "Code 39 Trioptic";
            break;
        case 22:
            decodeType = "Bookland";
            break;
        case 23:
            decodeType = "Coupon Code";
            break;
        case 24:
            decodeType = "NW-7";
            break;
        case 25:
            decodeType = "ISBT-128";
            break;
        case 26:
            decodeType = "Micro PDF";
            break;
        case 27:
            decodeType = "DataMatrix";
            break;
        case 28:
            decodeType = "QR Code";
            break;
        case 29:
            decodeType = "Micro PDF CCA";
            break;
        case 30:
            decodeType = "PostNet US";
            break;
        case 31:
            decodeType = "Planet Code";
            break;
        case 32:
            decodeType = "Code 32";
            break;
        case 33:
            decodeType = "ISBT-128 Con";
            break;
        case 34:
            decodeType = "Japan Postal";
            break;
        case 35:
            decodeType = "Australian Postal";
            break;
        case 36:
            decodeType = "Dutch Postal";
            break;
        case 37:
            decodeType = "MaxiCode";
            break;
        case 38:
            decodeType = "Canadian Postal";
            break;
        case 39:
            decodeType = "UK Postal";
            break;
        case 40:
            decodeType = "Macro PDF";
            break;
        case 41:
            decodeType = "Macro QR";
            break;
        case 44:
            decodeType = "Micro QR";
            break;
        case 45:
            decodeType = "Aztec";
            break;
        case 46:
            decodeType = "Aztec Rune";
            break;
        case 48:
            decodeType = "GS1 DataBar-14";
            break;
        case 49:
            decodeType = "GS1 DataBar Limited";
            break;
        case 50:
            decodeType = "GS1 DataBar Expanded";
            break;
        case 52:
            decodeType = "USPS 4CB";
            break;
        case 53:
            decodeType = "UPU 4State";
            break;
        case 54:
            decodeType = "ISSN";
            break;
        case 55:
            decodeType = "Scanlet";
            break;
        case 56:
            decodeType = "CueCode";
            break;
        case 57:
            decodeType = "Matrix 2 of 5";
            break;
        case 72:
            decodeType = "UPC-A + 2 Supplemental";
            break;
        case 73:
            decodeType = "UPC-E0 + 2 Supplemental";
            break;
        case 74:
            decodeType = "EAN-8 + 2 Supplemental";
            break;
        case 75:
            decodeType = "EAN-13 + 2 Supplemental";
            break;
        case 80:
            decodeType = "UPC-E1 + 2 Supplemental";
            break;
        case 82:
            decodeType = "CCA EAN-13";
            break;
        case 83:
            decodeType = "CCA EAN-8";
            break;
        case 84:
            decodeType = "CCA GS1 DataBar Expanded";
            break;
        case 85:
            decodeType = "CCA GS1 DataBar Limited";
            break;
        case 86:
            decodeType = "CCA GS1 DataBar-14";
            break;
        case 87:
            decodeType = "CCA UPC-A";
            break;
        case 88:
            decodeType = "CCA UPC-E";
            break;
        case 89:
            decodeType = "CCC EAN-128";
            break;
        case 90:
            decodeType = "TLC-39";
            break;
        case 97:
            decodeType = "CCB EAN-128";
            break;
        case 98:
            decodeType = "CCB EAN-13";
            break;
        case 99:
            decodeType = "CCB EAN-8";
            break;
        case 100:
            decodeType = "CCB GS1 DataBar Expanded";
            break;
        case 101:
            decodeType = "CCB GS1 DataBar Limited";
            break;
        case 102:
            decodeType = "CCB GS1 DataBar-14";
            break;
        case 103:
            decodeType = "CCB UPC-A";
            break;
        case 104:
            decodeType = "CCB UPC-E";
            break;
        case 105:
            decodeType = "Signature Capture";
            break;
        case 114:
            decodeType = "Chinese 2 of 5";
            break;
        case 115:
            decodeType = "Korean 3 of 5";
            break;
        case 136:
            decodeType = "UPC-A + 5 supplemental";
            break;
        case 137:
            decodeType = "UPC-E0 + 5 supplemental";
            break;
        case 138:
            decodeType = "EAN-8 + 5 supplemental";
            break;
        case 139:
            decodeType = "EAN-13 + 5 supplemental";
            break;
        case 144:
            decodeType = "UPC-E1 + 5 Supplemental";
            break;
        case 154:
            decodeType = "Macro Micro PDF";
            break;
        case 180:
            decodeType = "GS1 Databar Coupon";
            break;

        default:
            decodeType = "Unknow type " + symbology;
            break;
        }
        return decodeType;
    }
}
