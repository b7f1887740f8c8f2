// Stand-in: stands for the InMobi ad SDK's internal ad configuration (the SDK is not served);
// nothing in the app creates it, and its dispatch branch only passes it on.
package com.inmobi.commons.core.configs

/** The InMobi SDK's ad configuration, as a type only. */
class AdConfig
