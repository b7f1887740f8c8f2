package zalrorio.scan.pdf.scanner.free.main.setting

/** The settings screen's fragment; one class, written under main.more. */
typealias SettingFragment = zalrorio.scan.pdf.scanner.free.main.more.SettingFragment
