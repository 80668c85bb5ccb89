// Stand-in for the Vungle SDK (com.vungle:vungle-ads), which no registry here serves.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError vungleError);
}
