package scan;

/** The setup of a BLE scan. */
public class ScanSetup {
}
