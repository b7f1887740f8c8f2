package app.device

/**
 * The languages the app singles out, as the entries of a list to choose from ([app.adapter.DeviceTypeAdapter]);
 * [lang.DeviceType] holds their codes.
 */
enum class DeviceType {
    EN,
    AR,
    DE,
    RU,
    BN_IN
}
