/*
 * Returns a new random version-4 UUID as a 36-character hyphenated string on every call, so
 * repeated calls give different values.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.content.Context;

import java.util.UUID;

public class GetDeviceIdUtils {

    private Context mContext;
    
    public  GetDeviceIdUtils (Context context) {
        mContext = context;
    }
    
    public  String getMyUUID(){
        UUID uuid = UUID.randomUUID();  
        String uniqueId = uuid.toString();  
        return uniqueId;  
   
    }
}
