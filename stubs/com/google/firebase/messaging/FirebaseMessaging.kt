// A stand-in for Firebase Cloud Messaging's entry class, because Firebase Messaging is not part of
// this build: it is never set up, so no instance exists and no message arrives.
package com.google.firebase.messaging

class FirebaseMessaging private constructor()
