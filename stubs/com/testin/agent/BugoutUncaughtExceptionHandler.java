/*
 * Stand-in for the Testin Bugout SDK's user crash callback (com.testin.agent).
 */
package com.testin.agent;

public interface BugoutUncaughtExceptionHandler {
    void bugoutUncaughtException();
}
