package zalrorio.scan.pdf.scanner.free.logic.removebg
