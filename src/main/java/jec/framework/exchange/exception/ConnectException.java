/*
 * Subtype of ADException that passes its message up and adds nothing.
 */
package jec.framework.exchange.exception;

public class ConnectException extends ADException {

    public ConnectException(String s) {
        super(s);
    }

}
