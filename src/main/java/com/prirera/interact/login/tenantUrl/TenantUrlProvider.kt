/*
 * Links the tenant URL screen to callers waiting on a task. start opens the screen, loadTenantUrl
 * hands out the task, and saveTenantUrl stores the URL and completes that task.
 */
package com.prirera.interact.login.tenantUrl

import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.TenantUrlActivity
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.interfaces.IDialogService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ITenantUrlProvider
import com.prirera.interact.login.BaseMvpProvider

class TenantUrlProvider: BaseMvpProvider<String>(), ITenantUrlProvider {
    override fun start(context: Any?) {
        launchActivity(TenantUrlActivity::class.java)
    }

    override fun loadTenantUrl(): Task<String> = task

    /**
     * Synchronized together with the pending check, so two concurrent saves cannot both complete
     * the task. Once the task has a result, later calls store nothing.
     */
    @Synchronized
    override fun saveTenantUrl(url: String?) {
        if (isTaskPending(taskSource)) {
            ServiceLocator.Instance.require(ISecureTokenService::class.java)
                .storeToken("tenantWebUrl", url)

            taskSource?.setResult(url)
        }
    }

    override fun showError() {
        ServiceLocator.Instance
            .require(IDialogService::class.java)
            .showAlertDialog(R.string.unableToConnect, R.string.tenantUrl_failMessage)
    }

    override fun dismiss() {
        // The slide-up animations are set on the current activity only after the base dismissal
        // has run.
        super.dismiss()
        contextService.currentActivity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }
}
