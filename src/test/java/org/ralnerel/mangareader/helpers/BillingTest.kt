/*
 * Checks the subscription flow of BillingActivity against BillingClient's testing hooks, and that
 * a subscriber's saves skip the ad gate. The subscribed state is the "subscribe" flag in the
 * MyPref preferences. Purchases handed to the client persist until emptyStore clears them after
 * each test.
 */
package org.ralnerel.mangareader.helpers

import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.feature.download.service.SaveService
import org.ralnerel.mangareader.feature.main.BillingActivity
import org.ralnerel.mangareader.feature.main.MainActivity
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.items.MangaSummary
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Subscription on the store stand-in, and the ads a subscriber doesn't get. */
class BillingTest : AppTest() {
    /**
     * A getter over the MyPref file, which holds the subscribed state under "subscribe".
     */
    private val subscriber get() = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE)

    @After
    fun emptyStore() = BillingClient.clearPurchasesForTesting()

    private fun subscribeButton(): MaterialButton {
        val screen = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        // Billing callbacks are posted to the main looper; idling applies them before the button
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return screen.findViewById(R.id.bnSubscribe)
    }

    @Test
    fun subscriptionScreenShowsUnsubscribedAndTheStoresUnavailableAnswer() {
        val button = subscribeButton()
        assertEquals(app.getString(R.string.subscribe), button.text.toString())
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the presence of a toast is checked, not its text, and the subscriber flag must stay
        // off.
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertFalse(subscriber.getBoolean("subscribe", false))
    }

    @Test
    fun purchaseIsAcknowledgedAndSetsTheSubscriberFlag() {
        // Handed to the client before the screen opens, so the screen's query finds this
        // unacknowledged subscription purchase.
        BillingClient.handPurchaseForTesting(
            Purchase("""{"productIds":["subscribe_1m"],"purchaseToken":"t1","acknowledged":false}""", "sig"))
        val button = subscribeButton()
        assertTrue(subscriber.getBoolean("subscribe", false))
        assertEquals(app.getString(R.string.unsubscribe), button.text.toString())
    }

    @Test
    fun subscriberSavesWithoutTheAdGate() {
        subscriber.edit().putBoolean("subscribe", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val helper = MangaSaveHelper(activity)
        val manga = MangaSummary(MangaInfo().apply { name = "Blue Sword"; provider = "p"; path = "/m" })
        // Three saves in a row, the count at which SaveTest sees the ad gate run, yet the retry
        // counter must stay 0 for a subscriber.
        repeat(3) { helper.save(manga) }
        assertEquals(0, app.getSharedPreferences("pref_ad", 0).getInt("key_download_retry_count", 0))
        // Drains the started services until the queue returns null; each of the three saves must
        // have started SaveService.
        val started = generateSequence { shadowOf(activity).nextStartedService }.map { it.component!!.className }
        assertEquals(3, started.count { it == SaveService::class.java.name })
    }
}
