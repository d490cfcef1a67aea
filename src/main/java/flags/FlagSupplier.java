package flags;

/** A supplier of a flag's value; the same as FlagValueSource. */
public interface FlagSupplier extends FlagValueSource {
}
