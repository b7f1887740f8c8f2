// A stand-in for an internal listener of the myTarget ads SDK (its obfuscated name in the app's
// build), because the SDK is not part of this build: no image is ever loaded for it.
package com.my.target;

/** Told the image loaded for a url (never, here). */
public interface b$a {
    void a(android.graphics.Bitmap image);
}
