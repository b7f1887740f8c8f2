/*
 * Draws random values from the calling thread's ThreadLocalRandom rather than from one shared
 * Random instance.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : Vb.a_2() {
    public override fun c(i: Int, i1: Int): Int = ThreadLocalRandom.current().nextInt(i, i1)

    public override fun d(): Random = ThreadLocalRandom.current()
}
