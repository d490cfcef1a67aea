package adapter;

/** The Bluetooth adapter became unusable. */
public class AdapterEvent {
}
