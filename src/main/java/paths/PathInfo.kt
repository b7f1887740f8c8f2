package paths

import android.os.Parcel
import android.os.Parcelable

/**
 * A PDF picked for merging, as it travels between the merge screens: its path, its password
 * state and the password entered for it.
 */
class PathInfo(
    val path: String,
    val pwdStatus: Int,
    val password: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(pwdStatus)
        dest.writeString(password)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PathInfo> {
        override fun createFromParcel(source: Parcel): PathInfo =
            PathInfo(source.readString() ?: "", source.readInt(), source.readString() ?: "")

        override fun newArray(size: Int): Array<PathInfo?> = arrayOfNulls(size)
    }
}
