// A stand-in for an obfuscated handler class of an SDK the app's build bundled, because that SDK
// is not part of this build: the app only passes it on.
package Rb

class p_2
