/*
 * Wraps a native barcode decoding engine reached through JNI. The static block loads three native
 * libraries when the class is first initialised. Each engine call is a native method, private
 * except GetBarcodeData. Every public lowerCamel method except cancelDecode forwards to exactly
 * one native with the same arguments, so any DecoderException comes straight from native code. The
 * only Java-side state is one int and one boolean: both wait wrappers reset the int before
 * blocking, and cancelDecode clears both.
 */
package com.quarevel.barcode;

import android.graphics.Bitmap;

public class Decoder {

	static {
		// The native methods below resolve against these libraries, so they must load before any
		// wrapper runs. They load in this order, and an Exception caught here is only printed and
		// does not abort class initialisation.
		try {
			System.loadLibrary("HsmKil");
			System.loadLibrary("HHPScanInterface");
			System.loadLibrary("HSMDecoderAPI");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each private native here has one public wrapper below. The wrappers add nothing except, in
	 * the two wait calls, a reset of mMayContinueDoDecode.
	 */
	private native void Connect() throws DecoderException;

	private native void Disconnect() throws DecoderException;

	private native String GetErrorMessage(int modeNo) throws DecoderException;

	private native int GetMaxMessageLength() throws DecoderException;

	private native int GetEngineID() throws DecoderException;

	private native int GetPSOCMajorRev() throws DecoderException;

	private native int GetPSOCMinorRev() throws DecoderException;

	private native String GetEngineSerialNumber() throws DecoderException;

	private native int GetEngineType() throws DecoderException;

	private native String GetAPIRevision() throws DecoderException;

	private native String GetDecoderRevision() throws DecoderException;

	private native String GetSecondaryDecoderRevision() throws DecoderException;

	private native String GetControlLogicRevision() throws DecoderException;

	private native String GetDecThreadsRevision() throws DecoderException;

	private native String GetScanDriverRevision() throws DecoderException;

	/**
	 * Returns void, so the engine's answer can reach Java only by being written into imgProp. The
	 * same holds for every void Get native below that takes an object, array or bitmap.
	 */
	private native void GetImagerProperties(ImagerProperties imgProp)
			throws DecoderException;

	/**
	 * Returns the image bytes, and imgAtt is the only channel through which that image's
	 * attributes come back.
	 */
	private native byte[] GetLastImage(ImageAttributes imgAtt)
			throws DecoderException;

	private native void GetIQImage(IQImagingProperties IQParams, Bitmap IQParamsBmp)
			throws DecoderException;

	private native void SetDecodeWindowMode(int Mode) throws DecoderException;

	private native int GetDecodeWindowMode() throws DecoderException;

	private native void SetDecodeWindow(DecodeWindowing.DecodeWindow DecodeParams)
			throws DecoderException;

	private native void GetDecodeWindow(DecodeWindowing.DecodeWindow DecodeParams)
			throws DecoderException;

	private native void GetDecodeWindowLimits(DecodeWindowing.DecodeWindowLimits Limits)
			throws DecoderException;

	private native void SetShowDecodeWindow(int nMode) throws DecoderException;

	private native int GetShowDecodeWindow() throws DecoderException;

	private native void EnableSymbology(int symbologyID) throws DecoderException;

	private native void DisableSymbology(int symbologyID)
			throws DecoderException;

	private native void SetSymbologyDefaults(int symbologyID)
			throws DecoderException;

	private native void SetSymbologyConfig(SymbologyConfig symConfig)
			throws DecoderException;

	private native void GetSymbologyConfig(SymbologyConfig symConfig)
			throws DecoderException;

	private native void GetSymbologyConfigDefaults(SymbologyConfig symConfig)
			throws DecoderException;

	private native int GetSymbologyMinRange(int symbologyID)
			throws DecoderException;

	private native int GetSymbologyMaxRange(int symbologyID)
			throws DecoderException;

	private native void SetLightsMode(int mode) throws DecoderException;

	private native int GetLightsMode() throws DecoderException;

	private native void SetDecodeAttemptLimit(int limit)
			throws DecoderException;

	private native void SetOCRTemplates(int template) throws DecoderException;

	private native int GetOCRTemplates() throws DecoderException;

	private native void SetOCRUserTemplate(byte[] template)
			throws DecoderException;

	private native byte[] GetOCRUserTemplate() throws DecoderException;

	private native void SetOCRMode(int mode) throws DecoderException;

	private native int GetOCRMode() throws DecoderException;

	private native void WaitForDecode(int iTimeout) throws DecoderException;

	private native byte[] GetBarcodeByteData() throws DecoderException;

	private native byte GetBarcodeCodeID() throws DecoderException;

	private native byte GetBarcodeAimID() throws DecoderException;

	private native byte GetBarcodeAimModifier() throws DecoderException;

	private native int GetBarcodeLength() throws DecoderException;

	/**
	 * The only public native. getDecodeData calls it as well, so callers get the same string by
	 * either route.
	 */
	public native String GetBarcodeData() throws DecoderException;

	private native int GetLastDecodeTime() throws DecoderException;

	/**
	 * Like WaitForDecode, but it also passes decodeRes to native code. Because the return is void,
	 * decodeRes is the only place a decode result can land.
	 */
	private native void WaitForDecodeTwo(int iTimeout, DecodeResult decodeRes)
			throws DecoderException;

	private native void GetSingleFrame(Bitmap SingleFrameBmp)
			throws DecoderException;

	private native void GetPreviewFrame(Bitmap PreviewBmp)
			throws DecoderException;

	private native void StartScanning() throws DecoderException;

	private native void StopScanning() throws DecoderException;

	private native int GetImageWidth() throws DecoderException;

	private native int GetImageHeight() throws DecoderException;

	private native void SetExposureMode(int mode) throws DecoderException;

	private native int GetExposureMode() throws DecoderException;

	/**
	 * Settings travel as a bare int array. The Java side does not check its length or contents, so
	 * the caller must size it as the engine expects.
	 */
	private native void SetExposureSettings(int[] settings)
			throws DecoderException;

	private native void GetExposureSettings(int[] settings)
			throws DecoderException;

	/**
	 * Starts at 4 and is set back to 4 by both wait wrappers. cancelDecode sets it to 0, and no
	 * other code in this class reads or writes it.
	 */
	private int mMayContinueDoDecode = 4;
	/**
	 * Public, and in this class only cancelDecode writes it. No method here sets it back to true,
	 * so after one cancel it stays false until outside code changes it.
	 */
	public boolean mayContinue = true;
	private static final String TAG = "Decoder.java";

	/**
	 * Makes no native call and only writes the two fields. A later waitForDecode or
	 * waitForDecodeTwo sets the int back to 4, so a cancel issued before a wait starts does not
	 * carry into that wait, while mayContinue stays false.
	 */
	public void cancelDecode() {
		mMayContinueDoDecode = 0;
		mayContinue = false;
	}

	/**
	 * Forwards straight to Connect. No Java-side flag records whether a connection exists, so
	 * nothing here checks the order of this call against the other wrappers.
	 */
	public void connectToDecoder() throws DecoderException {
		Connect();
	}

	public void disconnectFromDecoder() throws DecoderException {
		Disconnect();
	}

	public String getErrorMessage(int modeNo) throws DecoderException {
		return GetErrorMessage(modeNo);
	}

	public int getMaxMessageLength() throws DecoderException {
		return GetMaxMessageLength();
	}

	public int getPSOCMajorRev() throws DecoderException {
		return GetPSOCMajorRev();
	}

	public int getPSOCMinorRev() throws DecoderException {
		return GetPSOCMinorRev();
	}

	public String getEngineSerialNumber() throws DecoderException {
		return GetEngineSerialNumber();
	}

	public int getEngineID() throws DecoderException {
		return GetEngineID();
	}

	public int getEngineType() throws DecoderException {
		return GetEngineType();
	}

	public String getAPIRevision() throws DecoderException {
		return GetAPIRevision();
	}

	public String getDecoderRevision() throws DecoderException {
		return GetDecoderRevision();
	}

	public String getSecondaryDecoderRevision() throws DecoderException {
		return GetSecondaryDecoderRevision();
	}

	public String getControlLogicRevision() throws DecoderException {
		return GetControlLogicRevision();
	}

	public String getDecThreadsRevision() throws DecoderException {
		return GetDecThreadsRevision();
	}

	public String getScanDriverRevision() throws DecoderException {
		return GetScanDriverRevision();
	}

	public void enableSymbology(int symbologyID) throws DecoderException {
		EnableSymbology(symbologyID);
	}

	public void disableSymbology(int symbologyID) throws DecoderException {
		DisableSymbology(symbologyID);
	}

	public void setSymbologyDefaults(int symbologyID) throws DecoderException {
		SetSymbologyDefaults(symbologyID);
	}

	/**
	 * symConfig is caller-owned and passed through unchanged. Because the native returns void, the
	 * configuration read from the engine can come back only inside that object.
	 */
	public void getSymbologyConfig(SymbologyConfig symConfig)
			throws DecoderException {
		GetSymbologyConfig(symConfig);
	}

	public void getSymbologyConfigDefaults(SymbologyConfig symConfig)
			throws DecoderException {
		GetSymbologyConfigDefaults(symConfig);
	}

	/**
	 * The mirror of getSymbologyConfig: the same object type carries values into the engine
	 * instead of out.
	 */
	public void setSymbologyConfig(SymbologyConfig symConfig)
			throws DecoderException {
		SetSymbologyConfig(symConfig);
	}

	public int getSymbologyMinRange(int symbologyID) throws DecoderException {
		return GetSymbologyMinRange(symbologyID);
	}

	public int getSymbologyMaxRange(int symbologyID) throws DecoderException {
		return GetSymbologyMaxRange(symbologyID);
	}

	public void getImagerProperties(ImagerProperties imgProp)
			throws DecoderException {
		GetImagerProperties(imgProp);
	}

	public void setLightsMode(int Mode) throws DecoderException {
		SetLightsMode(Mode);
	}

	public int getLightsMode() throws DecoderException {
		return GetLightsMode();
	}

	public void setExposureMode(int Mode) throws DecoderException {
		SetExposureMode(Mode);
	}

	public int getExposureMode() throws DecoderException {
		return GetExposureMode();
	}

	public void setDecodeAttemptLimit(int limit) throws DecoderException {
		SetDecodeAttemptLimit(limit);
	}

	public void setDecodeWindowMode(int Mode) throws DecoderException {
		SetDecodeWindowMode(Mode);
	}

	public int getDecodeWindowMode() throws DecoderException {
		return GetDecodeWindowMode();
	}

	/**
	 * Limits is filled in place, so the caller must allocate it before the call.
	 */
	public void getDecodeWindowLimits(DecodeWindowing.DecodeWindowLimits Limits)
			throws DecoderException {
		GetDecodeWindowLimits(Limits);
	}

	public void setDecodeWindow(DecodeWindowing.DecodeWindow DecodeParams)
			throws DecoderException {
		SetDecodeWindow(DecodeParams);
	}

	public void getDecodeWindow(DecodeWindowing.DecodeWindow DecodeParams)
			throws DecoderException {
		GetDecodeWindow(DecodeParams);
	}

	public void setShowDecodeWindow(int nMode) throws DecoderException {
		SetShowDecodeWindow(nMode);
	}

	public int getShowDecodeWindow() throws DecoderException {
		return GetShowDecodeWindow();
	}

	public byte[] getLastImage(ImageAttributes imgAtt) throws DecoderException {
		return GetLastImage(imgAtt);
	}

	public byte[] getBarcodeByteData() throws DecoderException {
		return GetBarcodeByteData();
	}

	public void getIQImage(IQImagingProperties IQParams, Bitmap IQParamsBmp)
			throws DecoderException {
		GetIQImage(IQParams, IQParamsBmp);
	}

	public void setOCRTemplates(int template) throws DecoderException {
		SetOCRTemplates(template);
	}

	public int getOCRTemplates() throws DecoderException {
		return GetOCRTemplates();
	}

	public void setOCRUserTemplate(byte[] template) throws DecoderException {
		SetOCRUserTemplate(template);
	}

	public byte[] getOCRUserTemplate() throws DecoderException {
		return GetOCRUserTemplate();
	}

	public void setOCRMode(int mode) throws DecoderException {
		SetOCRMode(mode);
	}

	public int getOCRMode() throws DecoderException {
		return GetOCRMode();
	}

	/**
	 * Sets the int field to 4 before blocking for iTimeout inside native code. Because the reset
	 * runs first, the field is already 4 even if the wait then throws a DecoderException.
	 */
	public void waitForDecode(int iTimeout) throws DecoderException {
		mMayContinueDoDecode = 4;
		WaitForDecode(iTimeout);
	}

	public byte getCodeID() throws DecoderException {
		return GetBarcodeCodeID();
	}

	public byte getAimID() throws DecoderException {
		return GetBarcodeAimID();
	}

	public byte getAimModifier() throws DecoderException {
		return GetBarcodeAimModifier();
	}

	public int getLength() throws DecoderException {
		return GetBarcodeLength();
	}

	/**
	 * Gives the same result as calling the public native GetBarcodeData directly.
	 */
	public String getDecodeData() throws DecoderException {
		return GetBarcodeData();
	}

	public int getLastDecodeTime() throws DecoderException {
		return GetLastDecodeTime();
	}

	/**
	 * Performs the same reset to 4 as waitForDecode, then blocks with decodeRes as the output
	 * holder.
	 */
	public void waitForDecodeTwo(int iTimeout, DecodeResult decodeRes)
			throws DecoderException {
		mMayContinueDoDecode = 4;
		WaitForDecodeTwo(iTimeout, decodeRes);
	}

	@SuppressWarnings("unused")
	private int KeepGoing() {
		return 1;
	}

	public void getSingleFrame(Bitmap SingleFrameBmp) throws DecoderException {
		GetSingleFrame(SingleFrameBmp);
	}

	public void getPreviewFrame(Bitmap PreviewBmp) throws DecoderException {
		GetPreviewFrame(PreviewBmp);
	}

	/**
	 * No Java state marks scanning as started. stopScanning is also a bare forward, so pairing the
	 * two calls is left to the caller.
	 */
	public void startScanning() throws DecoderException {
		StartScanning();

	}

	public void stopScanning() throws DecoderException {
		StopScanning();
	}

	/**
	 * Width and height come from separate native calls, so a size built from both calls reflects
	 * the engine at two moments.
	 */
	public int getImageWidth() throws DecoderException {
		return GetImageWidth();
	}

	public int getImageHeight() throws DecoderException {
		return GetImageHeight();
	}

	public void setExposureSettings(int[] settings) throws DecoderException {
		SetExposureSettings(settings);
	}

	/**
	 * The native returns nothing, so settings must be an array the caller has already allocated.
	 * The engine's values arrive only through that array.
	 */
	public void getExposureSettings(int[] settings) throws DecoderException {
		GetExposureSettings(settings);
	}

}
