/*
 * Groups string keys. AdType names two ad kinds as compile-time constants, while the companion
 * object holds keys that are plain mutable values rather than constants.
 */
package solroro.sg.utils

class Constants {
    interface AdType {
        companion object {
            const val interstitial = "interstitial"
            const val reward = "reward"
        }
    }

    companion object {
        @JvmField var userId = "userId"
        @JvmField var userName = "username"
        @JvmField var userType = "userType"
        @JvmField var email = "email"
        @JvmField var pictureUrl = "pictureUrl"
        @JvmField var totalXP = "totalXP"
        @JvmField var level = "level"
        @JvmField var date = "date"
        @JvmField var accountType = "accountType"
        @JvmField var token = "token"
        @JvmField var redirectURL = "redirectURL"
        @JvmField var cookieId = "cookieId"

    }
}
