/*
 * Static queries of connectivity state through the system ConnectivityManager, plus a lookup of
 * the device's local IPv4 address. initialize must supply a Context first; without one, each
 * status check logs an error and answers false. The four status methods follow the same steps: get
 * the manager, get the NetworkInfo for Wi-Fi or mobile, then read whether it is available or
 * connected. Any missing piece along the way gives false.
 */
package com.welvodex.android.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkManager {
	private static final String TAG="NetworkMonitor";
	public static final int NET_MOBILE = 0;
    public static final int NET_WIFI = 1;
    /**
     * When true, each status check logs its result at verbose level.
     */
    private static final boolean DEBUG_LOG = true;
    private static Context mContext = null;
    
    public static void initialize (Context context) {
    	mContext = context;
    }
    
    public static boolean isWifiAvailable() {
    	ConnectivityManager cm = getConnectivityManager();
    	boolean isAvailable = false;
    	
    	if(cm == null) 
    		Log.e(TAG, "Oops, cm is null");
 		else {
			// A null result, for example on a device with no such network type, is logged and
			// leaves the answer false.
			NetworkInfo wifi_ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifi_ni == null) 
				Log.e(TAG, "Oops, wifi_ni is null");
			else {
				// Available means the network could be used, not that it is connected;
				// isWifiConnected reads the connected state instead.
				isAvailable = wifi_ni.isAvailable();
	 	    	if(DEBUG_LOG) Log.v(TAG, "WIFI STATUS : \n\tisAvailable = " + isAvailable);
			}
 		}
 		
		return isAvailable;
    }
	
    public static boolean isWifiConnected() {
    	ConnectivityManager cm = getConnectivityManager();
    	boolean isConnected = false;
    	
    	if(cm == null) 
    		Log.e(TAG, "Oops, cm is null");
 		else {
			NetworkInfo wifi_ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifi_ni == null) 
				Log.e(TAG, "Oops, wifi_ni is null");
			else {
				isConnected = wifi_ni.isConnected();
	 	    	if(DEBUG_LOG) Log.v(TAG, "WIFI STATUS : \n\tisConnected = " + isConnected);
			}
 		}
 		
		return isConnected;
    }
	
    public static boolean isMobileAvailable() {
    	ConnectivityManager cm = getConnectivityManager();
    	boolean isAvailable = false;
    	
    	if(cm == null) 
    		Log.e(TAG, "Oops, cm is null");
 		else {
			NetworkInfo mobile_ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(mobile_ni == null) 
				Log.e(TAG, "Oops, mobile_ni is null");
			else {
				isAvailable = mobile_ni.isAvailable();
	 	    	if(DEBUG_LOG) Log.v(TAG, "MOBILE STATUS : \n\tisAvailable = " + isAvailable);
			}
 		}
 		
		return isAvailable;
    }
	
    public static boolean isMobileConnected() {
    	ConnectivityManager cm = getConnectivityManager();
    	boolean isConnected = false;
 		if(cm == null) 
 			Log.e(TAG, "Oops. cm is null");
 		else {
 			NetworkInfo mobile_ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
 			if(mobile_ni == null) 
 				Log.e(TAG, "Oops, mobile_ni is null");
 			else {
 				isConnected = mobile_ni.isConnected();
 	    		if(DEBUG_LOG) Log.v(TAG, "MOBILE STATUS : \n\tisConnected = " + isConnected);
 			}
 		}
 		
		return isConnected;
    }
 
    private static ConnectivityManager getConnectivityManager() {
    	ConnectivityManager cm = null;
    	if(mContext != null)
    		cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	else
    		Log.e(TAG, "Context Not Found...");
    	
    	return cm;
    }
    
    public static boolean isNetworkConnecting() {
    	
    	// True if either network is connected; mobile is checked only when Wi-Fi is not connected.
    	return (isWifiConnected() || isMobileConnected()) ? true : false;
    }
    
    public static String getLocalIP() {
     	// N/A also serves as the not-found marker, so it is returned when no non-loopback IPv4
     	// address exists or listing the interfaces throws.
     	String LocalIP = "N/A";
     	try {
    		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
    			NetworkInterface intf = en.nextElement();

    			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
    				InetAddress inetAddress = enumIpAddr.nextElement();
    				// Loopback addresses and any address that is not IPv4 are skipped.
    				if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
    					// The first qualifying address fills the N/A slot. For example, wlan0 then
    					// eth0 ends with eth0's address, eth0 then wlan0 keeps eth0's, and with
    					// several eth addresses the last one read wins.
    					if (LocalIP.equals("N/A")) {
    						LocalIP = inetAddress.getHostAddress();
    					} else {
    						// a wired interface wins over any address found first
    						if (intf.getName().startsWith("eth")) {
    							LocalIP = inetAddress.getHostAddress();
    						}
    					}
    				}
    			}
    		}
    	} catch (SocketException e) {
    		Log.e(TAG, "getLocalIpAddress Exception:" + e.toString() );
    	}
     	return LocalIP;
    }
}
