package jec.dto;

/**
 * <p>Title: EWSUpdateConfiguration</p>
 * <p>Description: The type of an update, set by the subclasses.</p>
 */
public class EWSUpdateConfiguration {

    /**
     * Stays 0 unless a subclass sets it.
     */
    protected int type;

    public EWSUpdateConfiguration() {
    }

    public int getType() {
        return type;
    }
}
