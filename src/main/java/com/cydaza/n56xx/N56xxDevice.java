/*
 * Reads barcodes through a decoder library in a blocking style. open() connects to the engine and
 * enables a symbology. startScan() then blocks the calling thread for up to the timeout while it
 * waits for one read into a DecodeResult that every scan reuses. readBarcode() hands that text out
 * once. mScanEnable must be set by a successful open() before any scan runs, and mIsDecoding marks
 * a scan in progress. The timeout and symbology settings can be changed between scans, and
 * stopScan() takes no lock, so another thread can call it while startScan() waits.
 */
package com.cydaza.n56xx;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.quarevel.barcode.DecodeResult;
import com.quarevel.barcode.Decoder;
import com.quarevel.barcode.DecoderException;

public class N56xxDevice {
    private static final String TAG = "N56xxDevice";
    private static final boolean DEBUG = true;
    public static final String N56XX_EXIST = "/sys/devices/virtual/misc/moto_sdl/2d_exist_type";
    private static final String SERIAL_NUMBER_PATH = "/sys/devices/virtual/misc/moto_sdl/serial_number";
    private static final String MODEL_NUMBER_PATH = "/sys/devices/virtual/misc/moto_sdl/model_number";
    
    private int         mNumberOfCameras = 0;
    private String      mCodeData = null;
    
    private Context     mContext;
    private boolean	    mScanEnable = false;
    private Boolean     mIsDecoding = new Boolean(false);
    
    /**
     * Created once in the constructor and used by every method; it is public, so callers can also
     * reach the decoder directly.
     */
    public  Decoder     m_decDecoder = null;
    private DecodeResult m_decResult = null;
    /**
     * Milliseconds. The default of 5000 equals setScanTimeOut(50), because that method multiplies
     * by 100.
     */
    private int          m_DecodeTimeout = 5000;
    
    public N56xxDevice(Context context) {       
        mNumberOfCameras = Camera.getNumberOfCameras();        
        
        mContext = context;
        if(m_decDecoder == null) {
            m_decDecoder = new Decoder();
        }
        if(m_decResult == null) {
            m_decResult = new DecodeResult();
        }
    }

    public boolean isEnabled() {
        return mScanEnable;
    }

    public boolean open() {
        // A second open() returns true without reconnecting.
        if(mScanEnable) {
            Log.e(TAG, "already opened. mScanEnable = " + mScanEnable);
            return mScanEnable;
        }
        
        try {
            Log.d(TAG, "Connecting to engine...");
            // mScanEnable is set before enableSymbology, so if either call throws, the catch calls
            // close() to disconnect and open() reports false.
            m_decDecoder.connectToDecoder();
            mScanEnable = true;
            m_decDecoder.enableSymbology(100);
        } catch (DecoderException e) {
            Log.e(TAG, "open excp:" + e);
            close();
            mScanEnable = false;
            return mScanEnable;
        }

        return mScanEnable;
    }

    /**
     * Returns true even when the disconnect throws; mScanEnable is cleared on both paths so a
     * later open() can retry.
     */
    public boolean close() {
        boolean ret ;                
        Log.e(TAG, "N56xxDevice.close()");
        
        try {
            m_decDecoder.disconnectFromDecoder();
            mScanEnable = false;
            ret = true;
        } catch(DecoderException e1) {
            Log.e(TAG, "close excp:" + e1);
            mScanEnable = false;
            ret = true;
        }
                
        return ret;
    }
    
    public void startScan() {
        // The lock is held for the whole blocking wait below.
        synchronized(mIsDecoding) {
            if (!(mScanEnable)) {
                Log.d(TAG, "scan not open: mScanEnable = " + mScanEnable);
                return;
            }
	    if(mIsDecoding) {
		Log.d(TAG, "decoding, please wait");
		return;
	    }
            Log.d(TAG, "startScan...");

            try {
                mIsDecoding = true;
                // The result is reused, so a wait that fails must not leave the last read in it.
                m_decResult.length = 0;
                Log.d(TAG, "m_DecodeTimeout = " + m_DecodeTimeout);
                // Blocks for up to m_DecodeTimeout milliseconds, or until stopScan() cancels the
                // wait.
                m_decDecoder.waitForDecodeTwo(m_DecodeTimeout, m_decResult);
            } catch (DecoderException e) {
                Log.d(TAG, "decode failed");
                mIsDecoding = false;
            }

            // A successful read replaces any value that readBarcode() has not collected yet. A
            // failed read leaves the previous value in place.
            if(m_decResult.length > 0) {
                Log.d(TAG, "decode success");
                mCodeData = m_decResult.barcodeData;
            }else {
                Log.d(TAG, "decode failed");
            }
	    mIsDecoding = false;
        }
    }

    public void stopScan() {
        
        Log.d(TAG, "stopScan...");
        // No lock is taken here, so this can run from another thread while startScan() holds the
        // lock inside the wait.
        m_decDecoder.cancelDecode();

    }

    public String readBarcode() {
        // Take-once: the value is cleared on read, so a second call returns null until another
        // scan succeeds.
        String codeData = mCodeData;
        mCodeData = null;
        return codeData;
    }

    /**
     *  timeout time = time * 100ms
     */
    public void setScanTimeOut(int time) {
        // For example, 30 gives 3000 ms. Nothing checks the range, and values above 21474836
        // overflow int.
        m_DecodeTimeout = time * 100 ;
    }

    /**
     *  Enables or disables a symbology on the decoder.
     *    
     *  @param sym_id symbology id
     *  @param enable true to enable, false to disable
     */
    public void enableDisableSym(int sym_id,boolean enable){
        Log.d(TAG,"enableDisableSym SYM_ID = " + sym_id + " " + "enable = " + enable);

        try{
            // Failures are only logged, so the caller gets no signal that the symbology setting
            // did not change.
            if(enable){
                m_decDecoder.enableSymbology(sym_id);
                Log.d(TAG,"enableDisableSym  Success!");
            }else{
                m_decDecoder.disableSymbology(sym_id);
                Log.d(TAG,"disableSymbology Success!");
            }
        }catch(DecoderException e){
            Log.d(TAG,"enableDisableSym Failed");
        }
        
    }
}
