/*
 * Walks a quiz from its category list to its result. It opens the Training list through the
 * router, clicks the row for item 701 and starts the test from its intro. Each step is then
 * answered by clicking the button whose text matches the planned answer. Scoring happens on the
 * server, so the test checks both the result screen's text and the score the server recorded for
 * the ANNA account.
 */
package ru.talsalor.cards

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.terrakok.cicerone.Router
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.auth.AuthApp
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.catalog.CatalogTestSupport.row
import ru.talsalor.catalog.CatalogTestSupport.shown
import ru.talsalor.component.itemdetail.screens.test.detail.TestDetailFragment
import ru.talsalor.component.itemdetail.screens.test.result.TestResultFragment
import ru.talsalor.component.itemdetail.screens.test.step.TestStepFragment
import ru.talsalor.component.itemslist.ItemsListAdapter
import ru.talsalor.component.itemslist.ItemsListFragment

/** A quiz from the Training list, signed in as a Northwind reader: intro, one question a step, the result the server scored and keeps. */
@RunWith(RobolectricTestRunner::class)
class QuizTest {

    @After
    fun tearDown() = AppLauncher.reset()

    @Test
    fun answersGoToTheServerWhichScoresAndKeepsTheResult() {
        CatalogTestSupport.signIn()
        CatalogTestSupport.koin().get<Router>().navigateTo(Screens.ItemsList(40, categoryName = "Training"))
        val list = shown<ItemsListFragment>().requireView().findViewById<RecyclerView>(R.id.items_list_recyclerview)
        // A function, so each call re-reads the adapter and its current list. A missing adapter
        // yields an empty list instead of an error.
        val ids = { (list.adapter as? ItemsListAdapter)?.currentList?.map { it.id }.orEmpty() }
        waitUntil("the quiz in the list") { 701 in ids() }
        // The row is found by the quiz's position in the current list, so the order the server
        // returns doesn't matter.
        row(list, ids().indexOf(701)).performClick()

        val intro = shown<TestDetailFragment>()
        waitUntil("the intro") { AppLauncher.texts(intro.requireView()).contains("Answer three questions about the library.") }
        intro.requireView().findViewById<MaterialButton>(R.id.start_test_button).performClick()

        // two right answers of three
        for ((question, answer) in listOf("1" to "A hybrid book", "2" to "In the settings", "3" to "Yes")) {
            // The step fragment is looked up afresh for each question. The wait on the counter
            // text makes sure the previous answer has moved the screen on.
            val step = shown<TestStepFragment>()
            waitUntil("question $question") { step.requireView().findViewById<TextView>(R.id.step_current_count).text.toString() == question }
            // Only the first two answer buttons are searched, and first throws if neither shows
            // the planned answer.
            listOf(R.id.first_answer_button, R.id.second_answer_button).map { step.requireView().findViewById<TextView>(it) }
                .first { it.text == answer }.performClick()
            // The pause lets the answer go out and the next step replace this one before the loop
            // reads the screen again.
            AppLauncher.settle(600)
        }

        val result = shown<TestResultFragment>()
        waitUntil("the result") { AppLauncher.texts(result.requireView()).contains("Well done") }
        // The server must have stored 2 for quiz 701 and no score for any other quiz on this
        // account.
        assertEquals(mapOf(701 to 2), AppLauncher.server.testScores(AuthApp.ANNA))
    }
}
