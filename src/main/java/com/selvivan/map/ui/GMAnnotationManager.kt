/*
 * Lets a map UI component release its resources on demand.
 */
package com.selvivan.map.ui

interface GMAnnotationManager{
    fun destroy()
}
