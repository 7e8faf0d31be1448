package solroro.sg.rest

class Urls {
    companion object {
        var BASE_URL = ""
            private set
        var SIGNUP_URL = ""
            private set
        var LOGIN_URL = ""
            private set
        var SOCIAL_LOGIN_URL = ""
            private set
        var FORGOT_PASSWORD_URL = ""
            private set

        /**
         * BASE_URL must be assigned before the endpoints, which each append a bare path after its
         * trailing slash, e.g. BASE_URL + "login". The system property api.base.url overrides it.
         */
        init {
            BASE_URL = System.getProperty("api.base.url") ?: "https://games-api.example/api/v1/"
            SIGNUP_URL = BASE_URL + "signUp"
            LOGIN_URL = BASE_URL + "login"
            SOCIAL_LOGIN_URL = BASE_URL + "social-login"
            FORGOT_PASSWORD_URL = BASE_URL + "forgotPassword"
        }
    }
}
