/*
 * Callback contract that hands the merged startup config to whoever requested SdkConfigManager's
 * init.
 */
package callback;

import com.mellador.common.bean.OtherConfig;

/**
 * Receives the merged startup config once SdkConfigManager.init has finished both of its flows.
 */
public interface ConfigCallback {
    void onConfigLoaded(OtherConfig otherConfig);
}
