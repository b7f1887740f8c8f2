/*
 * Builds, once when the companion loads, a ring of pairings between seven shapes, where each shape
 * is paired with the next and the last with the first. For each pair, the corner features are
 * aligned by their progress values, and the end polygon is cut and rotated so that its progress
 * lines up with the start polygon. Both cubic lists are then walked together, and the longer piece
 * is split so that each stored pair covers the same stretch. Each instance holds only a spec, a
 * Path and a Matrix, and Measure is a plain mutable holder.
 */
package app.morph

import A2.e_2
import B.l_2
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import com.google.android.material.loadingindicator.LoadingIndicatorSpec
import kotlin.math.min
import pdf.textedit.S_2
import s0.c_2
import s0.d_2
import s0.f_2
import s0.g_2
import s0.k_2
import s0.o_2

class IndicatorShapeMorph(@JvmField val spec: LoadingIndicatorSpec) {
    /**
     * Created once per instance; nothing in this file fills or resets it.
     */
    @JvmField
    val path = Path()

    @JvmField
    val matrix = Matrix()

    companion object {
        // All seven are built over the same square from -1 to 1. The order of this array sets
        // which shape follows which in morphPaths.
        @JvmField
        val cornerShapes: Array<k_2> = arrayOf(
            N6.i_2.d(N6.i_2.g, RectF(-1f, -1f, 1f, 1f)),
            N6.i_2.d(N6.i_2.f, RectF(-1f, -1f, 1f, 1f)),
            N6.i_2.d(N6.i_2.c, RectF(-1f, -1f, 1f, 1f)),
            N6.i_2.d(N6.i_2.b_4, RectF(-1f, -1f, 1f, 1f)),
            N6.i_2.d(N6.i_2.d, RectF(-1f, -1f, 1f, 1f)),
            N6.i_2.d(N6.i_2.e, RectF(-1f, -1f, 1f, 1f)),
            N6.i_2.d(N6.i_2.a, RectF(-1f, -1f, 1f, 1f))
        )

        // Each shape morphs into the next one, the last one back into the first.
        @JvmField
        val morphPaths: Array<e_2> = Array(cornerShapes.size) { index ->
            val start = cornerShapes[index]
            // The modulo wraps the last index. With seven shapes, index 6 pairs with index 0.
            val end = cornerShapes[(index + 1) % cornerShapes.size]
            matchPolygons(start, end)
        }

        // Returns a new e_2 whose a holds the paired cubics. It throws IllegalArgumentException if
        // the cut point falls outside 0 to 1, or if one side's pieces run out before the other's.
        private fun matchPolygons(start: k_2, end: k_2): e_2 {
            val morph = e_2()
            val startPolygon = g_2.a_2.a(S_2(start.b, start.c), start)
            // This is a var because it is replaced with the rotated polygon after the cut below.
            var endPolygon = g_2.a_2.a(S_2(end.b, end.c), end)
            val startElements = startPolygon.c
            val endElements = endPolygon.c

            // Only corner features take part in the matching.
            val startCorners = buildList<s0.i_2> {
                for (i in startElements.indices) {
                    if (startElements[i].b is s0.e_2.a_2) {
                        add(startElements[i])
                    }
                }
            }
            val endCorners = buildList<s0.i_2> {
                for (i in endElements.indices) {
                    if (endElements[i].b is s0.e_2.a_2) {
                        add(endElements[i])
                    }
                }
            }

            // f_2.a always takes the shorter list first, and its result stands in for the longer
            // side. The pair always keeps the start side first and the end side second.
            val (a, b) = if (startCorners.size > endCorners.size) {
                val aligned = f_2.a(endCorners, startCorners)
                Pair<List<s0.i_2>, List<s0.i_2>>(aligned, endCorners)
            } else {
                val aligned = f_2.a(startCorners, endCorners)
                Pair<List<s0.i_2>, List<s0.i_2>>(startCorners, aligned)
            }

            // Pairs each start corner's a with the end corner's a at the same index. The loop
            // stops at the shorter list, so sizes 5 and 4 give four pairs.
            val measureCurve = buildList<Pair<Float, Float>> {
                for (i in a.indices) {
                    if (i == b.size) {
                        break
                    }
                    add(Pair(a[i].a, b[i].a))
                }
            }

            val d = d_2(*measureCurve.toTypedArray())
            val sourceValues = d.a
            val targetValues = d.b_4
            // Progress on the end polygon that matches progress 0 on the start polygon.
            val alignedCutPoint = Ra.b.l(sourceValues, targetValues, 0f)
            // Written as negated comparisons so that NaN is also rejected, since every comparison
            // with NaN is false.
            if (!(0f <= alignedCutPoint) || !(alignedCutPoint <= 1f)) {
                throw IllegalArgumentException("Cutting point is expected to be between 0 and 1")
            }

            // Cut the end polygon there and rotate it so that it starts at the cut point.
            if (!(alignedCutPoint < 0.0001f)) {
                val polygonCubics = endPolygon.b
                val cutIndex = polygonCubics.indexOfFirst {
                    alignedCutPoint <= it.d && it.c <= alignedCutPoint
                }
                // The second half of the split cubic opens the new list and its first half closes
                // it, with the other cubics between. For example, four cubics cut in cubic 2 give:
                // second half of 2, then 3, 0, 1, then first half of 2.
                val (firstPart, secondPart) = polygonCubics[cutIndex].a(alignedCutPoint)
                val cutPolygon = mutableListOf<c_2>(secondPart.a)
                for (i in 1 until polygonCubics.size) {
                    cutPolygon.add(polygonCubics[(i + cutIndex) % polygonCubics.size].a)
                }
                cutPolygon.add(firstPart.a)

                // Holds size plus 2 bounds, one more than the pieces in cutPolygon. The first
                // bound is 0, then each cubic's d minus the cut point (passed through o_2.d with
                // 1f), then 1.
                val orderBounds = l_2(polygonCubics.size + 2)
                for (i in 0 until polygonCubics.size + 2) {
                    val bound = when (i) {
                        0 -> 0f
                        polygonCubics.size + 1 -> 1f
                        else -> o_2.d(
                            polygonCubics[(cutIndex + i - 1) % polygonCubics.size].d - alignedCutPoint,
                            1f
                        )
                    }
                    orderBounds.c(bound)
                }

                val shiftedZ = buildList<s0.i_2> {
                    for (i in endElements.indices) {
                        // Each feature keeps its b, while its a is shifted back by the cut point
                        // in the same way as the bounds.
                        add(s0.i_2(o_2.d(endElements[i].a - alignedCutPoint, 1f), endElements[i].b))
                    }
                }

                endPolygon = g_2(endPolygon.a, shiftedZ, cutPolygon, orderBounds)
            }

            // Walk both polygons, cutting whichever cubic ends later so the pieces line up.
            val segs = ArrayList<Pair<c_2, c_2>>()
            var startIdx = startPolygon.getOrNull(0)
            var endIdx = endPolygon.getOrNull(0)
            // Both counters start at 1 because piece 0 is already taken. Each counter points at
            // the next piece to fetch.
            var iStart = 1
            var iEnd = 1

            while (startIdx != null && endIdx != null) {
                // The last piece on each side ends at exactly 1. End-side ends are shifted forward
                // by the cut point and looked up from targetValues into sourceValues, so s0 and e0
                // are compared on one scale.
                val s0 = if (iStart == startPolygon.b.size) 1f else startIdx.d
                val e0 = if (iEnd == endPolygon.b.size) 1f else {
                    Ra.b.l(
                        targetValues, sourceValues,
                        o_2.d(endIdx.d + alignedCutPoint, 1f)
                    )
                }

                val minCut = min(s0, e0)
                // The 1e-6 margin means a piece ending that close to the other side's end is taken
                // whole rather than split into a sliver, and its side then advances.
                val cut = minCut + 1e-6f

                val aCut: Pair<g_2.b, g_2.b?> = if (s0 > cut) {
                    startIdx.a(minCut)
                } else {
                    Pair(startIdx, startPolygon.getOrNull(iStart++))
                }

                val bCut: Pair<g_2.b, g_2.b?> = if (e0 > cut) {
                    // The split point goes the opposite way to e0: minCut is looked up from
                    // sourceValues into targetValues, and then the cut point is removed.
                    endIdx.a(
                        o_2.d(Ra.b.l(sourceValues, targetValues, minCut) - alignedCutPoint, 1f)
                    )
                } else {
                    Pair(endIdx, endPolygon.getOrNull(iEnd++))
                }

                // Adds one pair per round. The loop stops as soon as either side has no next
                // piece, and both must run out in the same round.
                segs += Pair(aCut.first.a, bCut.first.a)
                startIdx = aCut.second
                endIdx = bCut.second
            }
            if (startIdx != null || endIdx != null) {
                throw IllegalArgumentException("Expected both Polygon's Cubic to be fully matched")
            }
            morph.a = segs
            return morph
        }
    }

    /**
     * Plain public fields with no logic; nothing in this file reads or writes them.
     */
    class Measure {
        @JvmField
        var index: Int = 0

        @JvmField
        var start: Float = 0f

        @JvmField
        var length: Float = 0f
    }
}
