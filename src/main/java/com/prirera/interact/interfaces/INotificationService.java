/*
 * Shows, updates and clears system notifications for file downloads, file uploads, blog-comment
 * uploads and plain title-and-text messages. Every show and update call takes an Android Context.
 * Upload and blog-comment calls also take an Intent for a broadcast receiver, and
 * cancelAllNotifications clears them all.
 */
package com.prirera.interact.interfaces;

import android.content.Context;
import android.content.Intent;

import com.prirera.interact.services.DownloadService;
import com.prirera.interact.services.FileUploadRequest;
import com.prirera.interact.services.FileUploadRequestBlogPostComments;

import java.util.Collection;

public interface INotificationService {

    void cancelAllNotifications();

    void showDownloadNotification(Context context, DownloadService.FileRequest request);

    /**
     * The Intent passed here goes with the upload notification and is passed again to
     * updateUploadNotification.
     */
    void showUploadNotification(Context context, FileUploadRequest request, Intent broadcastReceiver);

    void showBlogCommentUploadNotification(Context context, FileUploadRequestBlogPostComments request, Intent broadcastReceiver);

    void showNotification(Context context, String title, String text);

    /**
     * Takes a whole collection of download requests in one call instead of one request at a time.
     */
    void showDownloadNotifications(Context context, Collection<DownloadService.FileRequest> requests);

    void updateDownloadNotification(Context context, DownloadService.FileRequest request);

    /**
     * Removes the notification of a download that failed or was cancelled.
     */
    void dismissDownloadNotification(Context context, DownloadService.FileRequest request);

    void updateUploadNotification(Context context, FileUploadRequest request, Intent broadcastReceiver);

    void updateBlogCommentUploadNotification(Context context, FileUploadRequestBlogPostComments request, Intent broadcastReceiver);
}
