// Stand-in for an internal class of the InMobi ad SDK (obfuscated name), because the SDK is not
// served: the app only hands an instance of it to F_2.a, and ads are never loaded here.
package com.inmobi.media

class I_2
