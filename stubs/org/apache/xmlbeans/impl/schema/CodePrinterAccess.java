// Stands for the call into xmlbeans' package-private code printer that the app's build bundled;
// it lets the app's code reach SchemaTypeCodePrinter.emit from outside the package.
package org.apache.xmlbeans.impl.schema;

import java.io.IOException;

/** Emits one line through a code printer. */
public final class CodePrinterAccess {
    private CodePrinterAccess() {}

    public static void emit(SchemaTypeCodePrinter printer, String line) throws IOException {
        printer.emit(line);
    }
}
