package mediasource

/** What a load was for: its data type and track type, and the media time it covers. */
class LoadData(val dataType: Int, val trackType: Int, val mediaStartTimeMs: Long, val mediaEndTimeMs: Long)
