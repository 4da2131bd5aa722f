// Stand-in for the Facebook SDK CallbackManager: the stand-in LoginButton answers directly, so no activity
// result is ever Facebook's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Always false here: nothing is waiting for an activity result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
