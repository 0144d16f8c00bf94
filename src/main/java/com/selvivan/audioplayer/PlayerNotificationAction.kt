/*
 * Commands a player notification can send: toggle, stop and track navigation.
 */
package com.selvivan.audioplayer

enum class PlayerNotificationAction {
    PLAY_PAUSE,
    STOP,
    NEXT,
    PREV
}
