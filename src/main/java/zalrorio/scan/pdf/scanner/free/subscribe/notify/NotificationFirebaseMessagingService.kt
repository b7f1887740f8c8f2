package zalrorio.scan.pdf.scanner.free.subscribe.notify

/** The push-message service under the name the subscription report uses (see [push.PushService]). */
typealias NotificationFirebaseMessagingService = push.PushService
