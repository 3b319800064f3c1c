/*
 * Constructing it hands the Context to the app, system and network info managers, whose static
 * lookups need it before use.
 */
package com.welvodex.android.manager;

import android.content.Context;

public class SettingManager {
	
	private Context mContext = null;
	
	public SettingManager(Context context) {
		mContext = context;
		
		/*
		 * initialization modules 
		 */
		AppInfoManager.initialize(mContext);
		SysInfoManager.initialize(mContext);
		NetworkManager.initialize(mContext);
		
	}

}
