/*
 * Checks that the pool holds at most its size in released instances and hands back the very
 * instance released. Releasing an instance that is already pooled must throw
 * IllegalStateException.
 */
package app.pool

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SynchronizedPoolTest {

    @Test
    fun handsBackReleasedInstancesUpToItsSize() {
        val pool = SynchronizedPool<StringBuilder>(1)
        assertNull(pool.acquire())
        val first = StringBuilder()
        assertTrue(pool.release(first))
        // With the single slot already filled, a second release is refused with false.
        assertFalse(pool.release(StringBuilder()))
        assertSame(first, pool.acquire())
        assertNull(pool.acquire())
    }

    @Test(expected = IllegalStateException::class)
    fun refusesAnInstanceThatIsAlreadyPooled() {
        val pool = SynchronizedPool<StringBuilder>(2)
        val item = StringBuilder()
        pool.release(item)
        pool.release(item)
    }
}
