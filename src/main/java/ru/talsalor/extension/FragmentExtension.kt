package ru.talsalor.extension

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Function form of [lifecycleActivity], which some callers use. */
fun Fragment.getLifecycleActivity(): FragmentActivity? = activity
