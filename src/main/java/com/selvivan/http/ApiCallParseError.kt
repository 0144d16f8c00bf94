/*
 * Failure with a fixed message for an API result that is not valid JSON.
 */
package com.selvivan.http

object ApiCallParseError : ApiCallFailure() {
    override val errorAsString = "Result from the API could not be parsed as JSON"
}
