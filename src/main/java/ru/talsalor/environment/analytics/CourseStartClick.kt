/*
 * Codes how a course was started as fixed integers 0 to 2.
 */
package ru.talsalor.environment.analytics

enum class CourseStartClick(val value: Int) {
    FROM_VIDEO(0),
    FIRST_TIME(1),
    CONTINUE(2)
}
