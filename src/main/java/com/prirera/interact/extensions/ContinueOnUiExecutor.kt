/*
 * Executor that passes each submitted command to ThreadHelper.runOnMainThread, so continuations
 * run on the main thread.
 */
package com.prirera.interact.extensions

import com.prirera.interact.helpers.ThreadHelper
import java.util.concurrent.Executor

internal object ContinueOnUiExecutor : Executor{
    override fun execute(command: Runnable) {
        ThreadHelper.runOnMainThread(command)
    }
}
