package com.prirera.interact.interfaces;

import bolts.Task;

public interface IDialogService {
    Task<Boolean> showConfirmDialog(boolean isWarning);

    void dismissDialog();

    /**
     * Title and message are passed as resource ids, not as text.
     */
    void showAlertDialog(int titleId, int messageId);
}
