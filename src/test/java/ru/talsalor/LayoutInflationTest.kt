package ru.talsalor

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {
    @Test
    fun corporateLoginLayoutInflatesWithTheAppTheme() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_login_auth_corporate, FrameLayout(context), false)
        assertTrue(view.findViewById<TextInputLayout>(R.id.loginInputEmail) != null)
        assertEquals(context.getString(R.string.login_enter_button), view.findViewById<MaterialButton>(R.id.loginEnterBtn)!!.text.toString())
    }
}
