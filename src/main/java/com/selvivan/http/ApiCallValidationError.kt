/*
 * A validation failure whose error text is exactly the given message.
 */
package com.selvivan.http

data class ApiCallValidationError(val validationMessage: String): ApiCallFailure() {
    override val errorAsString: String = validationMessage
}
