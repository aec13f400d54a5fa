/*
 * Static factories that each return a new, empty builder from the Android ad-services
 * custom-audience API, so callers get builder instances without constructing them directly.
 */
package ads.audience;

import android.adservices.common.AdData;
import android.adservices.customaudience.CustomAudience;
import android.adservices.customaudience.JoinCustomAudienceRequest;
import android.adservices.customaudience.LeaveCustomAudienceRequest;
import android.adservices.customaudience.TrustedBiddingData;

/**
 * Being abstract, the class cannot be instantiated, and every call below returns a separate
 * builder, so no builder state is shared between callers.
 */
public abstract class AdBuilders {

    public static AdData.Builder adDataBuilder() {
        return new AdData.Builder();
    }

    public static CustomAudience.Builder customAudienceBuilder() {
        return new CustomAudience.Builder();
    }

    public static JoinCustomAudienceRequest.Builder joinRequestBuilder() {
        return new JoinCustomAudienceRequest.Builder();
    }

    public static LeaveCustomAudienceRequest.Builder leaveRequestBuilder() {
        return new LeaveCustomAudienceRequest.Builder();
    }

    public static TrustedBiddingData.Builder trustedBiddingDataBuilder() {
        return new TrustedBiddingData.Builder();
    }
}
