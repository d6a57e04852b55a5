/*
 * Unchecked exception that only hands its message to RuntimeException.
 */
package jec.framework.exchange.exception;

public class TrialLicenseException extends RuntimeException{

    public TrialLicenseException(String v) {
        super(v);
    }
}
