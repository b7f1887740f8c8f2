package datetime

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A time as the lists show dates: year/month/day in the device's locale. */
fun formatDate(time: Long): String = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date(time))
