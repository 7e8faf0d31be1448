/*
 * Exposes ad unit identifier strings that other code can read but not reassign, through private
 * setters.
 */
package solroro.sg.utils

class AdmobUtils {
    companion object {
        var testAdId = "ca-app-pub-3940256099942544/1033173712"
            private set
        var interstitialAd = "YOUR_INTERSTITIAL_AD_UNIT_ID"
            private set
        var rewardAdId = "YOUR_REWARDED_AD_UNIT_ID"
            private set
    }

}
