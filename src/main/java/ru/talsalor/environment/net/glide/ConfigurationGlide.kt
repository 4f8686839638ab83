/*
 * Declares an empty class with no members or behaviour of its own.
 */
package ru.talsalor.environment.net.glide

class ConfigurationGlide
