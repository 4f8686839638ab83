/*
 * Single-method contract that converts one T1 value into a T2 value.
 */
package ru.talsalor.data.mapper.interfaces

interface MapperInterface<T1, T2> {
    fun map(input: T1): T2
}
