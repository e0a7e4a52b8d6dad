/*
 * Declares no members of its own, only ILoginMvpView's onStart and onStop.
 */
package com.prirera.interact.login.loginoptions

import com.prirera.interact.login.ILoginMvpView

interface ILoginOptionsView : ILoginMvpView
