/*
 * Lists which corners or sides roundedCorners rounds, with ALL as its default.
 */
package ru.talsalor.environment.net.picasso

enum class Corner {
    ALL, TOP, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
