package com.global.synage.nexum.Service;

import com.global.synage.nexum.CommonHelper;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the one Api over the backend. The backend's address is the system property
 * "nexum.endpoint", http://localhost:8080 when it is not set.
 */
public class RestClient {
    public static final String ENDPOINT = "nexum.endpoint";
    private static Api api;

    public static Api getApi() {
        if (api == null) {
            api = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty(ENDPOINT, "http://localhost:8080"))
                    .setConverter(new GsonConverter(CommonHelper.getGson()))
                    .build()
                    .create(Api.class);
        }
        return api;
    }
}
