// Stands in for the Getui push SDK's PushManager: initialize gives the app a client id (kept in preferences);
// registerPushIntentService starts the app's GTIntentService, which then receives onReceiveClientId. A push reaches
// the app when that service is started with the payload (GTIntentService.EXTRA_PAYLOAD) or its
// onReceiveMessageData is called.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        if (getClientid(context) == null) {
            context.getSharedPreferences("getui", Context.MODE_PRIVATE).edit()
                    .putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        String clientId = getClientid(context);
        if (clientId != null) {
            context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    /** Null until initialize. */
    public String getClientid(Context context) {
        return context.getSharedPreferences("getui", Context.MODE_PRIVATE).getString("clientid", null);
    }
}
