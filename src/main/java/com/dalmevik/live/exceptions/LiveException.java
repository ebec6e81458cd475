/*
 * Carries a LiveExceptionType chosen by the thrower, NONE or NO_INTERNET, which callers read back
 * through getExceptionType.
 */
package com.dalmevik.live.exceptions;

public class LiveException extends Exception {

    private LiveExceptionType exceptionType;

    public LiveException(LiveExceptionType exceptionType) {
        this.exceptionType = exceptionType;
    }

    public LiveExceptionType getExceptionType() {
        return exceptionType;
    }

    public enum LiveExceptionType {
        NONE,
        NO_INTERNET,
    }
}
