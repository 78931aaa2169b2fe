package com.lannelix.facecn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.util.Log;
import android.widget.Toast;

public class InternetBroadcastReceiver extends BroadcastReceiver{
	/**
	 * Once set true, this flag is never reset, so a later broadcast with no network still reads as
	 * connected.
	 */
	public boolean success=false;
	private static final String TAG="InternetBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\u0131\ufffd");		     
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        // getNetworkInfo returns null on devices without this network type, and then this line
        // throws.
        State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();                  
        if(State.CONNECTED==wifiState) {  
            success=true;  
        }  
        // The mobile check runs even if wifi is already up; either one being connected sets
        // success.
        State mobileState=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();  
        if(State.CONNECTED==mobileState) {  
            success=true;  
        }
        
    	if (!success) {//no network connected
    		Toast.makeText(context,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0436\u03e3\ufffd", Toast.LENGTH_LONG).show();
    	}else{
    		Toast.makeText(context,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u047b\u05b8\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
    	}
	}
	
	
	/**
	 * Reflects the latest broadcast only if a connection was never seen before it.
	 */
	public boolean getSuccess(){
		return success;
	}

}
