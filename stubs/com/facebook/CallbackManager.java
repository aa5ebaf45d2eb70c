// Stand-in for the Facebook SDK's CallbackManager (com.facebook): routes activity results to the
// sign-in callbacks registered on it. It is NOT the real Facebook SDK.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when the result belonged to a callback registered on this manager. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() { }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
