package codecs

/** A media codec of the device, known by its name (for example OMX.google.h264.decoder). */
class CodecInfo(val name: String)
