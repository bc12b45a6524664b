// Stand-in for Firebase's instance-id service (not rebuilt): the host starts it when the token
// changes, and, as the Play services listener it builds on, each start calls onTokenRefresh.
package com.google.firebase.iid;

import com.google.android.gms.iid.InstanceIDListenerService;

public class FirebaseInstanceIdService extends InstanceIDListenerService {
}
