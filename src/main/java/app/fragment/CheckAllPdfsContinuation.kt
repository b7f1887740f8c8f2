package app.fragment

/**
 * Names the role a share sheet plays toward the PDF checks: [Error] marks a sheet they may
 * report a failed check to. It adds no members of its own.
 */
class CheckAllPdfsContinuation {

    interface Error
}
