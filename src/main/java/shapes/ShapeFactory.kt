package shapes

import android.graphics.Path
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Builds closed paths centred on (cx, cy); the first vertex points straight up.
 */
class ShapeFactory {

    /** A star whose tips alternate between outerRadius and innerRadius. */
    fun createStar(cx: Float, cy: Float, outerRadius: Float, innerRadius: Float, points: Int): Path {
        val path = Path()
        for (i in 0 until points * 2) {
            val r = if (i % 2 == 0) outerRadius else innerRadius
            vertex(path, i == 0, cx, cy, r, PI * i / points)
        }
        path.close()
        return path
    }

    /** A regular polygon; fewer than 3 sides give a circle. */
    fun createPolygon(cx: Float, cy: Float, radius: Float, sides: Int): Path {
        val path = Path()
        if (sides < 3) {
            path.addCircle(cx, cy, radius, Path.Direction.CW)
            return path
        }
        for (i in 0 until sides) {
            vertex(path, i == 0, cx, cy, radius, 2 * PI * i / sides)
        }
        path.close()
        return path
    }

    private fun vertex(path: Path, first: Boolean, cx: Float, cy: Float, r: Float, angle: Double) {
        val x = cx + (r * sin(angle)).toFloat()
        val y = cy - (r * cos(angle)).toFloat()
        if (first) path.moveTo(x, y) else path.lineTo(x, y)
    }
}
