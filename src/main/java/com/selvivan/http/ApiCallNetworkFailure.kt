/*
 * Failure for network problems; the message gets a fixed prefix unless useDescriptionOnly is true.
 */
package com.selvivan.http

data class ApiCallNetworkFailure(
    val description: String,
    val useDescriptionOnly: Boolean = false
) : ApiCallFailure() {
    override val errorAsString =
        if (useDescriptionOnly) description else "Network connection problem: $description"
}
