/*
 * Stand-in for the maker's base library (com.melnelor.bdf), which no registry serves: only the
 * members this project calls.
 */
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;

/**
 * Unchecked; the message is the pattern formatted with the arguments by MessageFormat.
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BusinessException(Throwable cause, String pattern, Object... args) {
        super(MessageFormat.format(pattern, args), cause);
    }
}
