/*
 * Exception type under ExchangeGeneralException that carries only a message string.
 */
package jec.framework.exchange.exception;

import jec.ExchangeGeneralException;

public class ADException extends ExchangeGeneralException {

        public ADException(String s) {
        super(s);
    }

}
