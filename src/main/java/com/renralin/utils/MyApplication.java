/*
 * Initializes the AVOSCloud SDK with the app id and key when the application process starts.
 */
package com.renralin.utils;

import android.app.Application;

import com.avos.avoscloud.AVOSCloud;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
		//正式key
		AVOSCloud.initialize(this, 
                "YOUR_AVOS_APP_ID",
                "YOUR_AVOS_APP_KEY");	
    }
}
