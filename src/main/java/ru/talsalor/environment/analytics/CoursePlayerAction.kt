/*
 * Codes course player actions as fixed integers from 0 to 3.
 */
package ru.talsalor.environment.analytics

enum class CoursePlayerAction(val value: Int) {
    PLAY(0),
    PAUSE(1),
    EXIT(2),
    AUTOPLAY(3)
}
