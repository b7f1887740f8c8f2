/*
 * TURNS ACCELEROMETER EVENTS INTO A STILLNESS FLAG. onSensorChanged MEASURES HOW FAR EACH READING
 * MOVED FROM THE PREVIOUS ONE AND RECORDS WHEN A STILL PERIOD BEGAN, AND isSteady REPORTS WHETHER
 * THAT PERIOD HAS LASTED OVER TWO SECONDS. BOTH TAKE TIMESTAMPS THROUGH THE SHARED MonotonicClock
 * VALUE, SO THEIR TIMES ARE COMPARABLE AND STRICTLY INCREASING.
 */
package app.detect2

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.capture.cut.CameraBaseActivity
import app.pack.MonotonicClock
import kotlin.math.sqrt

public class StillnessSensorListener(public val host: CameraBaseActivity) :
    SensorEventListener {
    public var sensorManager: SensorManager? = null
    public var accelerometer: Sensor? = null
    /**
     * PREVIOUS READING; STARTING AT ZERO, A FIRST READING NEAR GRAVITY GIVES A LARGE DELTA AND
     * COUNTS AS MOVEMENT.
     */
    public var lastY: Float = 0f
    public var lastZ: Float = 0f
    private var stillSince: Long = 0L
    private var still: Boolean = false
    public var lastX: Float = 0f

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.values.size < 3) {
            return
        }
        val x: Float = event.values[0]
        val y: Float = event.values[1]
        val z: Float = event.values[2]
        val dx: Float = this.lastX - x
        val dy: Float = this.lastY - y
        val dz: Float = this.lastZ - z
        // EXAMPLE: DX 0.3, DY 0.4, DZ 0 GIVE EXACTLY 0.5, NOT BELOW THE THRESHOLD, SO THAT READING
        // IS MOVEMENT.
        val delta: Float = sqrt((((dx * dx) + (dy * dy)) + (dz * dz))).toFloat()
        this.lastX = x
        this.lastY = y
        this.lastZ = z
        if (delta < 0.5f) {
            // stillSince IS SET ONLY ON THE MOVING-TO-STILL TRANSITION, SO FURTHER STILL READINGS
            // KEEP THE ORIGINAL START.
            if (!this.still) {
                this.still = true
                // STRICTLY INCREASING TIMESTAMP, SHARED THROUGH MonotonicClock
                var now = System.currentTimeMillis()
                val last = MonotonicClock.lastTime
                if (now > last) {
                    MonotonicClock.lastTime = now
                } else {
                    now = 1L + last
                    MonotonicClock.lastTime = now
                }
                this.stillSince = now
            }
            return
        }
        // ANY MOVEMENT ENDS THE STILL PERIOD, SO THE NEXT ONE NEEDS A FULL TWO SECONDS AGAIN.
        if (this.still) {
            this.still = false
        }
    }

    // STILL FOR MORE THAN 2 SECONDS ?
    public fun isSteady(): Boolean {
        // ALSO ADVANCES THE SHARED CLOCK, SO EACH CALL'S TIME IS LATER THAN stillSince.
        if (still) {
            var now = System.currentTimeMillis()
            val last = MonotonicClock.lastTime
            if (now > last) {
                MonotonicClock.lastTime = now
            } else {
                now = 1L + last
                MonotonicClock.lastTime = now
            }
            if (now - this.stillSince > 2000) {
                return true
            }
        }
        return false
    }
}
