/*
 * On each broadcast it receives, checks whether Wi-Fi or mobile data is connected, stores the
 * answer in success, and shows a long toast for either outcome. Either network being connected on
 * its own is enough. Because the flag is reset at the start of every broadcast, getSuccess only
 * reflects the most recent one.
 */
package com.lannelix.facecn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;
import android.widget.Toast;

public class InternetBroadcastReceiver extends BroadcastReceiver{
	public boolean success=false;
	private static final String TAG="InternetBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\u0131\ufffd");		     
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        // The reset comes first so that an earlier connected result does not survive a broadcast
        // in which both networks are down.
        success=false;
        // getNetworkInfo returns null on devices without this network type.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifiState = wifiInfo == null ? null : wifiInfo.getState();                  
        // Putting the constant first makes a null state compare as not connected, without
        // throwing.
        if(State.CONNECTED==wifiState) {  
            success=true;  
        }  
        // This is checked even when Wi-Fi is already connected, but it can only set the flag to
        // true, never clear it.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobileState=mobileInfo == null ? null : mobileInfo.getState();  
        if(State.CONNECTED==mobileState) {  
            success=true;  
        }
        
    	if (!success) {//no network connected
    		Toast.makeText(context,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0436\u03e3\ufffd", Toast.LENGTH_LONG).show();
    	}else{
    		// Shown when at least one of the two networks is connected.
    		Toast.makeText(context,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u047b\u05b8\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
    	}
	}
	
	
	/**
	 * Reflects the latest broadcast.
	 */
	public boolean getSuccess(){
		return success;
	}

}
