package com.talvatix.sellinam;

import com.ixvotec.messaging.IxvotecFirebaseMessagingService;

/**
 * Binds the shared messaging service to this package.
 */
public class SellinamMessagingService extends IxvotecFirebaseMessagingService {

    public static final String TAG = "SellinamMessagingService";

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM registration
     * token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        // Token handling is left entirely to the superclass; this override adds nothing after it.
        super.onNewToken(token);

    }

}
