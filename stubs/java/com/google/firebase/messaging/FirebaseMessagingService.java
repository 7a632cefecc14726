// Stand-in for Firebase Messaging's FirebaseMessagingService: a plain Service. There is no push service here;
// a push is delivered by handing a RemoteMessage to onMessageReceived (as a test does).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
