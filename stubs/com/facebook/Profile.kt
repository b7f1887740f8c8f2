// A stand-in for the Facebook SDK's user profile, because the SDK is not part of this build: a
// plain value built from a Graph "me" answer.
package com.facebook

import android.net.Uri

/** A Facebook user's public profile. */
class Profile(
    val id: String?,
    val firstName: String?,
    val middleName: String?,
    val lastName: String?,
    val name: String?,
    val linkUri: Uri?,
    val pictureUri: Uri?
)
