// Stands in for ChangeSkin's ISkinChangingCallback: told when SkinManager.changeSkin starts, fails and completes.
package com.zhy.changeskin.callback;

public interface ISkinChangingCallback {
    void onStart();

    void onError(Exception e);

    void onComplete();
}
