/*
 * Single app-wide ILogger instance whose behaviour comes entirely from the interface's own
 * members.
 */
package com.prirera.interact

import com.prirera.interact.interfaces.ILogger

object LOG : ILogger
