/*
 * Six distinct integer constants, zero through five, grouped in one object.
 */
package ru.talsalor.component.itemslist.common

object ItemsListViewType {

	const val AUDIO = 0
	const val VIDEO = 1
	const val COURSE_SMALL = 2
	const val COURSE_LARGE = 3
	const val COURSE_LARGE_MY_COLLECTION = 4
	const val OTHER = 5
}
