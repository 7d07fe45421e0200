/*
 * Fetches a login token synchronously. getToken puts the saved mobile and password into a shared
 * static map, starts a worker thread that posts them to the GetToken address, and waits for that
 * thread to finish. When the reply's status is "true", the worker stores data.token in the static
 * field and in preferences. Otherwise, or on any exception, token is set to null, so the caller
 * gets null back.
 */
package com.lanmefen.pingkrproject.common.utils.utilbydesign;

import android.text.TextUtils;
import android.util.Log;

import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class TokenUtlils {

    private static boolean isEnable = false;
    public static  String token;
    private static Map<String,Object> params;
    private static boolean isGetToken = false;

    public static String getToken(){
        params= new HashMap<String, Object>();
        params.put("mobile", PreferencesUtils.getString(MyApplication.applicationContext,"mobile"));
        Log.d("--getToken",PreferencesUtils.getString(MyApplication.applicationContext,"mobile"));
        params.put("password", PreferencesUtils.getString(MyApplication.applicationContext,"password"));
        // This reset is needed so the worker's loop body runs on every call, including calls after
        // an earlier success.
        isGetToken = false;
        GetTokenThread thread = new GetTokenThread();
        thread.start();
        try {
            // join blocks the caller for the whole network round trip. If the wait is interrupted,
            // the interrupt flag is restored and token is returned at once, possibly still holding
            // an earlier value.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return token;
    }

    static class GetTokenThread extends Thread{
    	
    	@Override
		public void run() {
    		
    		String strUrlPath = NetContants.PHONE_GetToken_URL;

			try {
				// The loop body runs at most once, because both branches end with break.
				while(!isGetToken){
					String strResult = HttpUtils.submitPostData(strUrlPath,params,"utf-8");//提交用户数据到服务端
					
					Map<String, Object> mapResult = JsonUtils.getMapObj(strResult);
					if (TextUtils.equals(mapResult.get("status").toString(), "true")) 
					{
						//获取“data”节点中的值   
						Map<String, Object> mapResultNode = JsonUtils.getMapObj(mapResult.get("data").toString());
						token = mapResultNode.get("token").toString();
	        			Log.d("--GetTokenThread", token);
	        			 PreferencesUtils.putString(MyApplication.applicationContext,"token",mapResultNode.get("token").toString());
						isGetToken = true;
						break;
					}else{
						isGetToken = false;
						token = null;
						break;
					}
				}
			} catch (Exception e) {
				token = null;
				e.printStackTrace();
			}
    		
		}
    }
}
