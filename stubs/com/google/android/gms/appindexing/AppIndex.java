// Stand-in for Google Play services' AppIndex (Play services can't be had here): the API to build a
// GoogleApiClient with, and AppIndexApi, which takes the start and end of an Action and logs them
// (there is no index service to send them to).
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {

        private AppIndexApi() {
        }

        public void start(GoogleApiClient client, Action action) {
            // This only logs, unlike Play services, which reports the action to Google's index.
            Log.d("AppIndex", "start " + action + " on " + client);
        }

        public void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action + " on " + client);
        }
    }
}
