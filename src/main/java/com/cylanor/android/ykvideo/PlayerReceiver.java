/*
 * Logs the action of each broadcast it receives under the tag ControlReceiver and, for the
 * cn.lgy.update.radio1 action, reads the path, title and program extras through toString, so all
 * three must be present.
 */
package com.cylanor.android.ykvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

class PlayerReceiver extends BroadcastReceiver { 
    @Override 

    public void onReceive(Context context, Intent intent){     
        String action = intent.getAction();  
        Log.e("ControlReceiver", action);
        Bundle data = intent.getExtras();
        if(action.equals("cn.lgy.update.radio1")){  
        	String url = data.get("path").toString();
			String title = data.get("title").toString();
			String program = data.get("program").toString();
        }

     } 
    public void sendBoradCast(String title,String path,String program){
    	
    }
}
