package com.bg.sdk.common.helper;

import com.bg.sdk.common.BGCHParams;

public class BGSecureHelper {
    /**
     * Returns "" only if getParams throws; a null from getParams is passed through.
     */
    public static String getKey(){
        try {
            String priKey =  BGCHParams.getParams("ITX_PRI_KEY");
            return priKey;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
