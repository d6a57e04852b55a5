/*
 * Subtype of ADException that passes its message up and adds nothing.
 */
package jec.framework.exchange.exception;

public class AuthenticationException extends ADException {

    public AuthenticationException(String s) {
        super(s);
    }

}
