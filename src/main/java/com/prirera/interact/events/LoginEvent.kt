/*
 * Bus event; UserStateController rereads the stored userId when it arrives.
 */
package com.prirera.interact.events

class LoginEvent
