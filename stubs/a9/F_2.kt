// A stand-in for an obfuscated crash report type of Firebase Crashlytics, because Crashlytics'
// upload is not part of this build: a report that is never sent.
package a9

class F_2
