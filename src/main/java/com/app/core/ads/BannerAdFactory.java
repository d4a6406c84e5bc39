/*
 * Builds MoPub banner ads whose automatic refresh is turned off once they load.
 * createDefaultBanner reads the preplay rectangle unit id from resources and passes it to
 * createBanner, which returns null for a null unit id.
 */
package com.app.core.ads;

import android.content.Context;

import com.ads.banner.BannerAd;
import com.ads.mopub.MoPubBannerView;
import com.app.core.resources.R;
import com.mopub.mobileads.MoPubView;

public class BannerAdFactory {
    public static BannerAd createDefaultBanner(Context context) {
        String unit = context.getString(R.string.mopub_rectangle_unit_id_preplay);

        return createBanner(context, unit);
    }

    public static BannerAd createBanner(Context context, String unitId) {
        return (unitId != null) ? new AutorefreshBanner(context, unitId) : null;
    }

    public static class AutorefreshBanner extends MoPubBannerView {
        public AutorefreshBanner(Context context, String unitId) {
            super(context, unitId);
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            // Autorefresh is switched off before the base class handles the load, so the banner
            // does not reload on its own timer.
            banner.setAutorefreshEnabled(false);
            super.onBannerLoaded(banner);
        }
    }
}
