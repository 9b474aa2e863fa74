package com.zaldelix.zframework;

import com.buongiorno.wrapper.MainApplication;
import com.zaldelix.zframework.utils.ZLog;

public class ZApplication extends MainApplication {

    @Override
    public void onCreate() {
    	
        super.onCreate();
        
    }
    
    /**
     * Lets the parent tell its registered callbacks, then logs.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ZLog.i("ZApplication","WARNING: MEMORY IS LOW");
    }

}
