/*
 * Failure with a fixed message for a resource missing on the server.
 */
package com.selvivan.http

object ApiCallNotFound : ApiCallFailure() {
    override val errorAsString = "The resource could not be found on the server, maybe deleted"
}
