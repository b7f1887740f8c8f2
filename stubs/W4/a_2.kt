// A stand-in for an obfuscated class of the Facebook SDK (app events), because the SDK is not part
// of this build: its class only keys the crash guard.
package W4

/** The SDK's app-event logging stage. */
class a_2
