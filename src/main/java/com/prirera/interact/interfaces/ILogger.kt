/*
 * Declares no members, so implementing it adds no methods.
 */
package com.prirera.interact.interfaces

interface ILogger
