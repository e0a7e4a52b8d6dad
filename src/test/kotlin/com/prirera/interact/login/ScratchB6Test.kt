package com.prirera.interact.login

import android.widget.Button
import android.widget.EditText
import com.prirera.interact.*
import com.prirera.interact.activities.*
import com.prirera.interact.interfaces.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchB6Test {
    fun dump(o: Any) { var c: Class<*>? = o.javaClass; while (c != null && c != Any::class.java) { for (f in c.declaredFields) { f.isAccessible = true; val v = f.get(o); println("B6   ${c.simpleName}.${f.name}=" + (if (v is bolts.TaskCompletionSource<*>) "tcs(completed=${v.task.isCompleted}, faulted=${v.task.isFaulted}, err=${v.task.error}, res=${v.task.result})" else if (v is java.lang.ref.WeakReference<*>) "weak(${v.get()})" else v)) }; c = c.superclass } }
    @Test
    fun scratch() {
        val bus = ServiceLocator.Instance.require(com.squareup.otto.Bus::class.java)
        val rec = object { @com.squareup.otto.Subscribe fun on(e: com.prirera.interact.events.LoginEvent) { println("B6 LoginEvent posted"); Exception("B6 where").printStackTrace(System.out) } }
        bus.register(rec)
        try { signIn() } catch (e: AssertionError) { println("B6 " + e.message) }
        dump(ServiceLocator.Instance.require(ILocalLoginProvider::class.java))
        println("B6 front=" + ServiceLocator.Instance.require(IContextService::class.java).currentActivity)
    }
}
