package app.support

import datasource.DataReadException
import datasource.HttpStatusException
import loader.FallbackOptions
import loaderror.LoadErrorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import parser.ParseFailureException
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ValueFactoryTest {
    @Test
    fun httpRetryPolicyPrefersTypeOneForListedCodes() {
        val both = ValueFactory.httpRetryPolicy(FallbackOptions(1, 2), LoadErrorInfo(HttpStatusException(404), 1))
        assertEquals(300000L to 1, both.exclusionDurationMs to both.type)
        val second = ValueFactory.httpRetryPolicy(FallbackOptions(2), LoadErrorInfo(HttpStatusException(503), 1))
        assertEquals(60000L to 2, second.exclusionDurationMs to second.type)
        assertNull(ValueFactory.httpRetryPolicy(FallbackOptions(1, 2), LoadErrorInfo(HttpStatusException(401), 1)))
        assertNull(ValueFactory.httpRetryPolicy(FallbackOptions(), LoadErrorInfo(HttpStatusException(404), 1)))
        assertNull(ValueFactory.httpRetryPolicy(FallbackOptions(1), LoadErrorInfo(IOException(), 1)))
    }

    @Test
    fun retryDelayGrowsToFiveSecondsUnlessTheErrorIsFinal() {
        assertEquals(0L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(), 1)))
        assertEquals(2000L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(), 3)))
        assertEquals(5000L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(), 9)))
        assertEquals(-9223372036854775807L, ValueFactory.getRetryDelay(LoadErrorInfo(ParseFailureException(), 1)))
        assertEquals(-9223372036854775807L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(IOException(DataReadException(2008))), 2)))
        assertEquals(1000L, ValueFactory.getRetryDelay(LoadErrorInfo(IOException(DataReadException(2001)), 2)))
    }
}
