/*
 * Declares a single callback signalling that something has changed size.
 */
package tcking.github.com.giraffeplayer;

public interface ChangedSize {

    void setChanged();
}
