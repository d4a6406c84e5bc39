package com.app.core.ads;

import android.content.Context;

import com.app.core.resources.R.ResourceString;
import com.mopub.mobileads.MoPubView;

public class BannerAdFactory {
    /**
     * Uses the MoPub rectangle unit id for the pre-play placement.
     */
    public static com.adkit.sdk.ads.base.Ad createDefaultBanner(Context context) {
        String unit = context.getString(ResourceString.mopub_rectangle_unit_id_preplay);

        return createBanner(context, unit);
    }

    public static com.adkit.sdk.ads.base.Ad createBanner(Context context, String unitId) {
        // A null unit id gives a null ad instead of an ad with no unit.
        return (unitId != null) ? new AutorefreshBanner(context, unitId) : null;
    }

    public static class AutorefreshBanner extends com.adkit.sdk.ads.mopub.MoPubBannerAd {
        public AutorefreshBanner(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            banner.setAutorefreshEnabled(false);
            super.onBannerLoaded(banner);
        }
    }
}
