/*
 * Returns the ITX_PRI_KEY value from BGCHParams, or an empty string if that lookup throws.
 */
package com.bg.sdk.common.helper;

import com.bg.sdk.common.BGCHParams;

public class BGSecureHelper {
    public static String getKey(){
        try {
            return BGCHParams.getParams("ITX_PRI_KEY");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
