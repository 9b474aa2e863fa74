package com.zaldelix.zframework;

import com.buongiorno.wrapper.MainApplication;
import com.zaldelix.zframework.utils.ZLog;

public class ZApplication extends MainApplication {

    @Override
    public void onCreate() {
    	
        super.onCreate();
        super.onCreate();
        
    }
    
    /**
     * Only logs; super is not called.
     */
    @Override
    public void onLowMemory() {
        ZLog.i("ZApplication","WARNING: MEMORY IS LOW");
    }

}
