/*
 * Builds a map of custom HTTP header names to values that identify this app and device, taking
 * version data from AppInfoManager and device data from SysInfoManager. A new map is built on each
 * call, so the values reflect the managers' state at that moment. AppInfoManager must be
 * initialized first, or the version entry is null.
 */
package com.welvodex.android.manager;

import java.util.HashMap;

public class DeviceInfoManager {
	public static final String _PEER   				= "PRISMCUBEPEER";
	public static final String _PEER_VERSION   	= "PRISMCUBEPEER-VERSION";
	public static final String _PLATFORM   		= "PRISMCUBEPLATFORM";
	public static final String _PLATFORM_VERSION	= "PRISMCUBEPLATFORM-VERSION";
	public static final String _DEVICE				= "PRISMCUBEDEVICE";
	public static final String _HW_MANUFACTURER	= "PRISMCUBEHW-MANUFACTURER";
	public static final String _HW_MODEL			= "PRISMCUBEHW-MODEL";
	public static final String _IS_TABLET			= "PRISMCUBEIS-TABLET";
	public static final String _SW_SERIAL			= "PRISMCUBESW_SERIAL";
	public static final String _SW_ANDROID_ID		= "PRISMCUBESW_ANDROID_ID";

	
	
	private static final String _PEER_STRING = "PRISMCUBE";
	private static final String _PLATFORM_STRING = "ANDROID";
	private static final String _DEVICE_TABLET_STRING = "ANDROID TABLET";
	private static final String _DEVICE_PHONE_STRING = "ANDROID PHONE";

	
	public static HashMap<String, String> getAppCustomHttpHeader() {
		HashMap<String, String> _headerMap = new HashMap<String, String>();
		String _isTablet;
		String _devicestring;
		// One tablet check sets both the device string and the is-tablet flag, so those two
		// headers always agree.
		if( SysInfoManager.isTablet() ) {
			_devicestring = _DEVICE_TABLET_STRING;
			_isTablet = "true";
		}
		else {
			_devicestring = _DEVICE_PHONE_STRING;
			_isTablet = "false";
		}
		
		// Ten entries keyed by the public constants above; the keys are all distinct, so no entry
		// overwrites another.
		_headerMap.put(_PEER, _PEER_STRING);
		_headerMap.put(_PEER_VERSION, AppInfoManager.getVersionName() );
		_headerMap.put(_PLATFORM, _PLATFORM_STRING);
		_headerMap.put(_PLATFORM_VERSION, SysInfoManager.API.getLevelString());
		_headerMap.put(_DEVICE, _devicestring);
		_headerMap.put(_HW_MANUFACTURER, SysInfoManager.getManufacturerString());
		_headerMap.put(_HW_MODEL, SysInfoManager.getModelString());
		_headerMap.put(_IS_TABLET, _isTablet);
		_headerMap.put(_SW_SERIAL, SysInfoManager.getSerialNumber());
		_headerMap.put(_SW_ANDROID_ID, SysInfoManager.getAndroidID());
		
		return _headerMap;
		
	}
}
