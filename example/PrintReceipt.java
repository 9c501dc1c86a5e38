import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/**
 * Prints each argument as a receipt line on MTPOSPrinterSIM, then cuts the paper.
 * Run from the project's root, after "mvn package":
 * java -cp "target/classes:target/dependency/*" example/PrintReceipt.java "line one" "line two"
 */
public class PrintReceipt {

    public static void main(String[] args) throws JposException {
        POSPrinter printer = new POSPrinter();
        printer.open("MTPOSPrinterSIM");
        try {
            // Printing fails with JPOS_E_NOTCLAIMED before the claim and JPOS_E_DISABLED before
            // enabling.
            printer.claim(1000);
            printer.setDeviceEnabled(true);
            for (String line : args) {
                printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, line + "\n");
            }
            printer.cutPaper(POSPrinterConst.PTR_CP_FULLCUT);
            printer.setDeviceEnabled(false);
            printer.release();
        } finally {
            // Runs even when a step above throws, so a failed print never leaves the device open.
            printer.close();
        }
    }
}
