/*
 * Unchecked exception built with or without a message; it keeps no state of its own.
 */
package jec.framework.exchange.exception;

public class InvalidLicenseException extends RuntimeException{

    public InvalidLicenseException()
    {
        super();
    }

    public InvalidLicenseException(String msg)
    {
        super(msg);
    }
}
