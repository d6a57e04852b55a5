/*
 * Subtype of ADException that passes its message up and adds nothing.
 */
package jec.framework.exchange.exception;

public class ForbiddenException extends ADException {

    public ForbiddenException(String s) {
        super(s);
    }

}
