/*
 * DRIVES AUTO CAPTURE FROM CAMERA PREVIEW FRAMES. EACH FRAME PASSED TO handlePreviewData IS RUN
 * THROUGH DetectSolmeVexYuvTask ON THE IO DISPATCHER, AND THE EIGHT CORNER VALUES IT RETURNS ARE
 * CHECKED FOR SIZE, SENT TO THE CONTROLLER FOR DRAWING AND COMPARED WITH THE PREVIOUS FRAME TO
 * TRACK MOVEMENT. ONCE THE CONTROLLER IS READY AND THE CURRENT STATE HAS LASTED OVER THREE
 * SECONDS, judgeCapture COMBINES STILLNESS FROM StillnessSensorListener WITH TIME GAPS, HOLDS FOR
 * ABOUT A SECOND, THEN ASKS THE CONTROLLER TO CAPTURE. EVERY STATE CHANGE HERE IS REPORTED TO THE
 * CONTROLLER, AND registerSensors MUST BE CALLED FOR STILLNESS TO EVER BE SEEN.
 */
package app.detect2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.bridge2.ErrorLogger
import app.capture.cut.CameraBaseActivity
import app.geometry.AspectRatio
import app.ui.click.MultiRoleCallback
import solmevex.DetectSolmeVexYuvTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.logging.Logger2
import result.CaptureResult
import kotlin.math.abs

// STATES: 0 = CAPTURE, 1 = DETECTING, 2 = HOLD
public class CameraPreviewDetectHelper(
    host: CameraBaseActivity,
    controller: PreviewDetectListener
) {
    public val host: CameraBaseActivity = host
    public val controller: PreviewDetectListener = controller

    /**
     * SET ON EVERY FRAME THAT PASSES THE STATE GATE, EVEN ONE WHOSE CORNERS ARE LATER REJECTED;
     * CaptureBitmapCoroutine READS THESE.
     */
    public var previewData: ByteArray? = null
    public var previewSize: AspectRatio? = null
    public var captureSize: AspectRatio? = null
    /**
     * FILLED BY CaptureBitmapCoroutine; WHILE NON-NULL, LATER CALLS RETURN IT WITHOUT REBUILDING.
     */
    public var captureResult: CaptureResult? = null

    /**
     * LAST ACCEPTED CORNERS AS EIGHT X,Y VALUES; IT STARTS EMPTY, SO THE FIRST ACCEPTED FRAME
     * COUNTS AS MOVEMENT.
     */
    public  var corners: List<Float> = mutableListOf()
    public val pointTracker: MultiRoleCallback = MultiRoleCallback(3,false)
    /**
     * TIME OF THE LAST REJECTED OR SHIFTED CORNERS; judgeCapture WAITS 600 MS AFTER IT.
     */
    public var lastMoveTime: Long = 0L
    /**
     * STAMPED WHEN A CAPTURE STARTS OR BY setStateTimed; NO NEW CAPTURE IS ALLOWED WITHIN 600 MS
     * OF IT.
     */
    public var lastCaptureTime: Long = 0L
    public var capturing: Boolean = false
    @set:JvmName("assignState")
    public var state: Int
    /**
     * WHEN THE CURRENT STATE WAS ENTERED; setState RESETS IT ONLY ON AN ACTUAL CHANGE.
     */
    public var stateStartTime: Long
    public val sensorListener: StillnessSensorListener

    init {
        sensorListener = StillnessSensorListener(host)
        // ASSIGNED DIRECTLY RATHER THAN THROUGH setState, SO NO TRANSITION IS LOGGED.
        state = 1
        stateStartTime = System.currentTimeMillis()
    }

    suspend fun handlePreviewData(
        data: ByteArray,
        previewSize: AspectRatio,
        captureSize: AspectRatio,
    ) {
        // IN CAPTURE STATE FRAMES ARE DROPPED, SO DETECTION STAYS PAUSED UNTIL OTHER CODE MOVES
        // THE STATE AWAY FROM 0, FOR EXAMPLE THROUGH setStateTimed.
        if (state == 0
            || capturing) {
            return
        }

        // A FRAME ARRIVING DURING HOLD SWITCHES BACK TO DETECTING; REPEATING IT WHILE ALREADY
        // DETECTING DOES NOT RESET stateStartTime.
        setState(1)
        controller.onStateChanged(state)

        this.previewData = data
        this.previewSize = previewSize
        this.captureSize = captureSize

        // DETECT A DOC EDGE
        val newCorners = withContext(Dispatchers.IO) {
            val task = DetectSolmeVexYuvTask(data, previewSize.numerator, previewSize.denominator,
                captureSize.numerator, captureSize.denominator, this@CameraPreviewDetectHelper.pointTracker, host)
            task.detect()
        }

        // DETECTED AREA TOO NARROW OR TOO LOW
        if (newCorners[2] - newCorners[0] < 0.2f
            || newCorners[6] - newCorners[4] < 0.2f
            || newCorners[5] - newCorners[1] < 0.2f
            || newCorners[7] - newCorners[3] < 0.2f) {

            // EXAMPLE: CORNER 0 AT 0.30 AND CORNER 2 AT 0.45 DIFFER BY 0.15 < 0.2, SO THE FRAME IS
            // REJECTED, corners IS LEFT UNCHANGED AND CAPTURE IS PUSHED BACK BY 600 MS.
            lastMoveTime = System.currentTimeMillis()
            return
        }

        // IF CAPTURING, LEAVE
        if (capturing) {
            return
        }

        // LET THE UI DRAW THE NEW DOC EDGE
        withContext(Dispatchers.Main) {
            controller.updateCorners(newCorners)
        }

        // COMPARE WITH THE LAST CORNERS TO SEE IF THE DOC EDGE MOVED
        if (corners.size == newCorners.size) {
            // SUM OF ABSOLUTE CHANGES OVER ALL VALUES: EIGHT VALUES EACH SHIFTING 0.02 GIVE 0.16 >
            // 0.1, A MOVE, WHILE 0.01 EACH GIVES 0.08, NO MOVE.
            var diff = 0f
            for (i in newCorners.indices) {
                diff += abs(newCorners[i] - corners[i])
            }

            if (diff > 0.1) {
                lastMoveTime = System.currentTimeMillis()
            }
        } else {
            // A SIZE MISMATCH, SUCH AS THE EMPTY INITIAL LIST, COUNTS AS MOVEMENT.
            lastMoveTime = System.currentTimeMillis()
        }

        if (controller.isReady()) {
            // TIME IN THE CURRENT STATE; AFTER AN ABORTED HOLD, RETURNING TO DETECTING RESTARTS
            // THIS THREE SECOND WAIT.
            val sd = System.currentTimeMillis() - stateStartTime
            if (abs(sd) > 3000) {
                judgeCapture(newCorners)
            }
        }
        corners = newCorners
    }

    /**
     * REQUIRES OVER TWO SECONDS OF STILLNESS AND 600 MS SINCE BOTH THE LAST CAPTURE AND THE LAST
     * CORNER MOVE BEFORE ENTERING HOLD.
     */
    private suspend fun judgeCapture(newCorners: List<Float>) {
        // HOLD STILL FOR CAPTURE ?
        if (!this.sensorListener.isSteady() || capturing) {
            return
        }

        // TOO CLOSE TIME SINCE THE LAST CAPTURE ?
        if (abs(System.currentTimeMillis() - lastCaptureTime) < 600) {
            return
        }
        // CORNERS MOVES TOO FRESH? WAIT. UI STILL MOVING ?
        if (abs(System.currentTimeMillis() - lastMoveTime) < 600) {
            return
        }

        setState(2)
        controller.onStateChanged(state)

        // FIVE CHECKS 200 MS APART: STEADY WITH STATE NOT 0 CONTINUES, STATE ALREADY 0 RETURNS,
        // AND LOSING STILLNESS OR capturing BEING SET GOES BACK TO DETECTING; ONLY FINISHING ALL
        // FIVE REACHES THE CAPTURE.
        for (i in 0..5 - 1) {
            delay(200L)
            if (this.sensorListener.isSteady()) {
                if (!capturing) {
                    if (state != 0) {
                        continue
                    }
                    return
                }
            }
            setState(1)
            controller.onStateChanged(state)
            return
        }

        // TAKE PIC
        try {
            // STAMPED BEFORE THE CONTROLLER CALL, SO THE 600 MS GAP HOLDS EVEN IF takeCapture
            // THROWS.
            lastCaptureTime = System.currentTimeMillis()
            setState(0)
            // THESE ARE THE CORNERS CaptureBitmapCoroutine WILL USE.
            corners = newCorners
            controller.onStateChanged(state)

            withContext(Dispatchers.Main) {
                try {
                    // ITS BOOLEAN RESULT IS IGNORED AND AN EXCEPTION IS ONLY LOGGED, LEAVING THE
                    // STATE AT 0.
                    controller.takeCapture()
                } catch (e: Exception) {
                    ErrorLogger.log("cpd3hjc",e)
                }
            }

        } catch (t: Throwable) {
            ErrorLogger.log("cpdhjc",t)
            return
        }
    }

    /**
     * LOOKS UP THE SENSOR SERVICE AND DEFAULT ACCELEROMETER ONLY WHILE NO MANAGER IS HELD; WITHOUT
     * AN ACCELEROMETER NOTHING IS REGISTERED, SO isSteady STAYS FALSE AND judgeCapture NEVER
     * CAPTURES.
     */
    public fun registerSensors() {
        try {
            this.sensorListener.let {
                it.sensorManager ?: run {
                    it.sensorManager = it.host.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                    it.accelerometer = it.sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                }
                it.accelerometer?.let { sd ->
                    it.sensorManager?.registerListener(it, sd,
                        SensorManager.SENSOR_DELAY_UI )
                }
            }
        } catch (tt: Throwable) {
            ErrorLogger.log("shshos",tt)
        }
    }

    public fun unregisterSensors() {
        try {
            sensorListener.let {
                // DOES NOTHING IF registerSensors NEVER OBTAINED A MANAGER.
                it.sensorManager?.unregisterListener(it, it.accelerometer)
            }
        } catch (tt: Throwable) {
            ErrorLogger.log("shshos2",tt)
        }
    }

    /**
     * LOGS THE NAME AND DURATION OF THE STATE BEING LEFT, WITH UNKNOWN VALUES LOGGED AS DETECTING;
     * THE SAME STATE AGAIN NEITHER LOGS NOR RESETS THE TIMER.
     */
    public fun setState(state: Int) {
        if (this.state != state) {
            val time = System.currentTimeMillis() - stateStartTime
            val value: String = when (this.state) {
                0 -> "capture"
                2 -> "hold"
                1 -> "detecting"
                else -> "detecting"
            }
            Logger2.log("preview $value time = ${time}ms")
            stateStartTime = System.currentTimeMillis()
        }
        this.state = state
    }

    public fun setStateTimed(state: Int) {
        setState(state)
        // MAKES judgeCapture WAIT 600 MS BEFORE THE NEXT CAPTURE.
        lastCaptureTime = System.currentTimeMillis()
    }
}
