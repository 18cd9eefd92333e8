/*
 * Checks under Robolectric that several helpers pick their behaviour from a mode number.
 * CryptoTask mode 1 must forward its five arguments to the dispatcher it is given.
 * ChannelErrorReply modes 3 to 6 must give fixed or type-narrowed values. NamedThreadFactory must
 * name threads by kind. PreferencesFileProvider and DefaultPreferencesFactory must locate
 * preference data or pass updates on.
 */
package app

import android.content.res.Resources
import app.platform.ChannelErrorReply
import app.platform.CryptoTask
import app.platform.NamedThreadFactory
import app.storage.DefaultPreferencesFactory
import app.storage.PreferencesFileProvider
import dispatch.EventDispatcher
import java.io.File
import java.util.AbstractMap.SimpleEntry
import message.ChannelMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import subscription.Subscriber

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    @Test
    fun kindOneTaskDispatchesToTheHandedInDispatcher() {
        val seen = ArrayList<Any?>()
        val dispatcher = EventDispatcher { a, b, c, d, e -> seen.addAll(listOf(a, b, c, d, e)) }
        val args = listOf(object : Subscriber {}, object : Subscriber {}, object : ChannelMessage {}, object : ChannelMessage {}, SimpleEntry("k", 1))
        // run() is called directly on the test thread, so seen is filled before the assertion, and
        // the order must match args exactly.
        CryptoTask(dispatcher, args[0], args[1], args[2], args[3], args[4], 1).run()
        assertEquals(args, seen)
    }

    @Test
    fun fixedAndNarrowedReplies() {
        assertSame(Unit, ChannelErrorReply(3)(null))
        val narrowed = X3.q_2()
        // Mode 4 returns an X3.q_2 as the same instance, but gives null for a plain F3.g_2, its
        // superclass.
        assertSame(narrowed, ChannelErrorReply(4)(narrowed))
        assertNull(ChannelErrorReply(4)(F3.g_2()))
        // Modes 5 and 6 give false and true for the system Resources.
        assertEquals(false, ChannelErrorReply(5)(Resources.getSystem()))
        assertEquals(true, ChannelErrorReply(6)(Resources.getSystem()))
    }

    @Test
    fun namedThreadKinds() {
        var ran = false
        val names = (0..2).map { NamedThreadFactory(it).newThread { ran = true } }
        assertEquals(listOf("sampleapp-crypto", "ExoPlayer:AudioTrackReleaseThread", "Tika Executor Thread"), names.map { it.name })
        // Only the kind-2 thread is started and joined, so ran being true proves that thread runs
        // the Runnable it was given.
        names[2].apply { start(); join() }
        assertEquals(true, ran)
    }

    @Test
    fun preferencesCallbacks() {
        val context = RuntimeEnvironment.getApplication()
        // With mode 0 the provider gives the DataStore preferences file under the context's
        // filesDir.
        assertEquals(File(context.filesDir, "datastore/FlutterSharedPreferences.preferences_pb"), PreferencesFileProvider(0, context, null)())
        val updates = ArrayList<R.r_2>()
        val update = R.r_2()
        PreferencesFileProvider(1, x2.b_2(y2.a_2 { updates.add(it) }), update)()
        assertEquals(listOf(update), updates)
        // Both contexts are expected to yield one shared result, and that result equals an empty
        // list in this environment.
        assertSame(DefaultPreferencesFactory(context), DefaultPreferencesFactory(context.createDeviceProtectedStorageContext()))
        assertEquals(emptyList<Any>(), DefaultPreferencesFactory(context))
    }
}
