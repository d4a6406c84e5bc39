// Stand-in for the AWS SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider (Amazon Cognito
// cannot be had here). It gives this app install an identity of the identity pool, made on the
// first request and cached in the app's preferences; a pool of another region has no identities.
package com.amazonaws.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.regions.Regions;

import java.util.UUID;

public class CognitoCachingCredentialsProvider {
    private final SharedPreferences prefs;
    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId,
            Regions region) {
        prefs = context.getSharedPreferences("com.amazonaws.android.auth", Context.MODE_PRIVATE);
        this.identityPoolId = identityPoolId;
        this.region = region;
    }

    public synchronized String getIdentityId() {
        if (identityPoolId == null || !identityPoolId.startsWith(region.getName() + ":")) {
            throw new IllegalArgumentException("Identity pool " + identityPoolId
                    + " not found in " + region.getName());
        }
        String key = identityPoolId + ".identityId";
        String identityId = prefs.getString(key, null);
        if (identityId == null) {
            // Made locally; the SDK's provider asks Amazon Cognito for the identity id over the
            // network.
            identityId = region.getName() + ":" + UUID.randomUUID();
            prefs.edit().putString(key, identityId).commit();
        }
        return identityId;
    }
}
