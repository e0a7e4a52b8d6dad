/*
 * Classifies bolts Task outcomes: an ApiException with status 401 is unauthorized, an IOException
 * is an I/O failure, and codes 500 to 599 are server errors.
 */
package com.prirera.interact.helpers;

import bolts.Task;

import com.prirera.interact.exceptions.ApiException;

import java.io.IOException;

public class TaskHelper {
    /**
     * Returns false when the task has no error.
     */
    public static boolean isUnauthorized(Task serverResult) {
        return serverResult.getError() != null &&
                serverResult.getError() instanceof ApiException &&
                ((ApiException) serverResult.getError()).statusCode == 401;
    }

    public static boolean isServerErrorCode(int statusCode) {
        return statusCode >= 500 &&
                statusCode <= 599;
    }

    public static boolean isIoFailure(Task serverResult) {
        return isIoException(serverResult.getError());
    }

    public static boolean isIoException(Exception e) {
        return e instanceof IOException;
    }
}
