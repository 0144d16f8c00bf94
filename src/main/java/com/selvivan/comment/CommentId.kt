/*
 * Wraps a comment's string identifier in its own Id type.
 */
package com.selvivan.comment

import com.selvivan.common.Id

class CommentId(value: String): Id(value)
