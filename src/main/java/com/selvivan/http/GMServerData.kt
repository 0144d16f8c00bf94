package com.selvivan.http

/**
 * Describes how the mobile app connects to the API server:
 * either the main server or a user-supplied alternative server.
 */

data class GMServerData(val useMainServer: Boolean, val alternativeServerUrl: String?, val basicAuthPassword: String?) {

    val baseUrl: String
        get() {
            // A missing alternative URL falls back to the main server even when useMainServer is
            // false.
            if (!useMainServer && alternativeServerUrl != null) {
                ///1) User-supplied server address
                var actualServerAddress = alternativeServerUrl

                if (!actualServerAddress.startsWith("http://") &&
                    !actualServerAddress.startsWith("https://")) {
                    actualServerAddress = "http://$actualServerAddress"
                }

                ///Make sure it ends with "/"
                if (!actualServerAddress.endsWith("/")) {
                    // A trailing slash is required so apiBaseUrl can append "api/v1/" directly.
                    actualServerAddress = "$actualServerAddress/"
                }

                return actualServerAddress
            } else {
                ///2) Main server
                return "https://$MAIN_SERVER/"
            }
        }

    val apiBaseUrl
        get() = baseUrl + "api/v1/"

    /**
     * Creates a full URL that points to the API of this server, for the
     * given [relativePath].
     * [relativePath] itself should be a relative URL of a resource in the
     * server API.
     */
    fun createFullUrl(relativePath: String): String = apiBaseUrl + relativePath



    companion object {
        /**
         * The address of the main API server.
         */
        const val MAIN_SERVER = "api-server.example"
        val MAIN = GMServerData(true, null, null)
    }
}
