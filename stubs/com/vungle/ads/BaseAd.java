// Stand-in for the Vungle SDK (com.vungle:vungle-ads), which no registry here serves.
package com.vungle.ads;

public abstract class BaseAd {

    protected final String placementId;
    protected String creativeId;

    protected BaseAd(String placementId) {
        this.placementId = placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
