/*
 * Failure with a fixed message for rejected login data.
 */
package com.selvivan.http

object ApiCallAuthError : ApiCallFailure() {
    override val errorAsString = "Wrong Login Data"
}
