/*
 * Typed user identifier, built from a string such as the "id" field of user JSON.
 */
package com.selvivan.user

import com.selvivan.common.Id

class UserId(value: String) : Id(value)
