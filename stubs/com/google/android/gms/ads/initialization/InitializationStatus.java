/* Stand-in for Google Mobile Ads: no ad adapter is ever ready, so the map of adapters is empty. */
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {

    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
