/*
 * Accepts a password only when it equals a fixed string; confirm and dismiss do nothing.
 */
package zalrorio.scan.pdf.scanner.free.utils.debug

import app.dialog6.PasswordDialog

class PasswordCheckCallback : PasswordDialog.Listener
{
    override fun checkPassword(password: String): Boolean
    {
        // The match is exact, so "12345" or "1234567" returns false.
        return password == "123456"
    }

    override fun onConfirm()
    {}


    override fun onDismiss()
    {}
}
