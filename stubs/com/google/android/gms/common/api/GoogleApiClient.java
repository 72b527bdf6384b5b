// Stand-in for Google Play services' GoogleApiClient (Play services can't be had here): a client
// built with its APIs, connected between connect() and disconnect(). No service is behind it.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public void connect() {
        // This connects at once, unlike Play services, whose client connects asynchronously and
        // reports through callbacks.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    @Override
    public String toString() {
        return "GoogleApiClient" + apis + (connected ? " connected" : " disconnected");
    }

    public static final class Builder {

        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<Api>(apis));
        }
    }
}
