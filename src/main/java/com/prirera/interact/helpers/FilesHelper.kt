/*
 * Classifies files by MIME type, builds collision-free file paths, reads and formats sizes, copies
 * streams, and deletes files and folders. Type checks pass a name to getMimeType, which looks the
 * extension up in Android's MimeTypeMap. getMimeTypeFromUri and getMimeTypeFromFileName extract
 * the extension first, but the is*File checks pass their argument to getMimeType unchanged, so
 * they expect an extension such as "pdf" or ".pdf". The object keeps no state. The two size
 * formatters need an IContextService registered in ServiceLocator to get a Context.
 */
package com.prirera.interact.helpers

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.text.format.Formatter
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import com.google.common.io.Files
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

object FilesHelper {

    @JvmStatic
    fun getMimeTypeFromUri(context: Context, uri: Uri?): String? {
        // The name comes from the content resolver or from the path's last segment, so the result
        // depends on the name's extension, not on the stream's content.
        return getMimeTypeFromFileName(getDisplayName(context, uri))
    }

    @JvmStatic
    fun getFileExtension(name: String?): String {
        // A null name becomes empty, which gives an empty extension. Guava returns only the part
        // after the last dot, so "a.tar.gz" gives "gz".
        return Files.getFileExtension(name ?: "")
    }

    @JvmStatic
    fun isImageFile(name: String?): Boolean {
        return getMimeType(name).let { isImageMimeType(it) }
    }

    /**
     * Returns a path in [path] for [nameAndExt] that does not exist yet, appending "(n)" before the extension if needed.
     */
    fun getUniqueFilePath(path: String, nameAndExt: String): String {
        var file = File(path, nameAndExt)
        if (file.exists().not()) {
            return file.absolutePath
        }
        // The test dot > 0 keeps a leading dot as part of the name, so ".bashrc" has no extension
        // and becomes ".bashrc(1)".
        val dot = nameAndExt.lastIndexOf(".")
        val name: String
        val ext: String
        if (dot > 0) {
            name = nameAndExt.substring(0, dot)
            ext = nameAndExt.substring(dot)
        } else {
            name = nameAndExt
            ext = ""
        }
        var number = 1
        val maxNumber = Int.MAX_VALUE
        // Tries "report(1).pdf", then "report(2).pdf", and so on until a free name is found. If
        // every number is taken, the last path tried is returned.
        while (number in 1 until maxNumber) {
            val newName = "$name($number)$ext"
            file = File(path, newName)
            if (file.exists().not()) {
                return file.absolutePath
            }
            number++
        }
        return file.absolutePath
    }

    fun getMimeType(name: String?): String? {
        if (name == null) return null
        // Accepts an extension with or without a leading dot and lowercases it, so ".PNG" is
        // looked up as "png". A full file name is looked up as it stands.
        val extension = if (name.startsWith(".")) name.substring(1) else name
        return MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension.lowercase(Locale.ENGLISH))
    }

    fun getMimeTypeFromFileName(name: String?): String? {
        if (name == null) return null
        val extension = getFileExtension(name)
        return getMimeType(extension)
    }

    fun getDownloadsRelativePath(nameAndExt: String): String {
        val publicDownloadsDirectory = Environment.getExternalStorageDirectory()
        val downloadDirectoryPath = publicDownloadsDirectory.path + File.separator + Environment.DIRECTORY_DOWNLOADS
        val downloadsPath = getUniqueFilePath(downloadDirectoryPath, nameAndExt)
        // Strips the Downloads directory and its separator, so if "a.txt" is already taken this
        // returns "a(1).txt", relative to Downloads.
        return downloadsPath.substring(downloadDirectoryPath.length + File.separator.length)
    }

    fun isAudioFile(name: String?): Boolean {
        return getMimeType(name).let { isAudioMimeType(it) }
    }

    fun isCalendarFile(name: String?): Boolean {
        return getMimeType(name) == "text/calendar"
    }

    fun isSpreadsheetFile(name: String?): Boolean {
        return getMimeType(name).let { it == "application/vnd.ms-excel" || it == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" }
    }

    fun isHtmlFile(name: String?): Boolean {
        return getMimeType(name) == "text/html"
    }

    fun isFileUrl(path: String): Boolean {
        val lowerUri = path.lowercase(Locale.ENGLISH)
        return lowerUri.startsWith("file://")
    }

    fun isApplicationMimeType(mimeType: String?): Boolean {
        return mimeType?.lowercase(Locale.ENGLISH)?.startsWith("application/") ?: false
    }

    fun isAudioMimeType(mimeType: String?): Boolean {
        return mimeType?.lowercase(Locale.ENGLISH)?.startsWith("audio/") ?: false
    }

    fun isImageMimeType(mimeType: String?): Boolean {
        return mimeType?.lowercase(Locale.ENGLISH)?.startsWith("image/") ?: false
    }

    fun isTextMimeType(mimeType: String?): Boolean {
        return mimeType?.lowercase(Locale.ENGLISH)?.startsWith("text/") ?: false
    }

    fun isVideoMimeType(mimeType: String?): Boolean {
        return mimeType?.lowercase(Locale.ENGLISH)?.startsWith("video/") ?: false
    }

    fun isPdfFile(name: String?): Boolean {
        return getMimeType(name) == "application/pdf"
    }

    fun isPresentationFile(name: String?): Boolean {
        return getMimeType(name).let { it == "application/vnd.ms-powerpoint" || it == "application/vnd.openxmlformats-officedocument.presentationml.presentation" }
    }

    fun isRasterImageFile(name: String?): Boolean {
        if (name == null) return false
        // Excludes any name that contains "svg" anywhere, in any case, even when MimeTypeMap
        // reports an image type.
        return isImageMimeType(getMimeType(name)) && !name.lowercase(Locale.ENGLISH).contains("svg")
    }

    fun isVideoFile(name: String?): Boolean {
        return getMimeType(name).let { isVideoMimeType(it) }
    }

    fun isWordDocument(name: String?): Boolean {
        return getMimeType(name).let { it == "application/msword" || it == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" }
    }

    fun isArchiveFile(name: String?): Boolean {
        // When MimeTypeMap has no type, only the exact name ".7z", in any case, counts as an
        // archive.
        return getMimeType(name).let { if (it == null) name?.lowercase(Locale.ENGLISH) == ".7z" else it == "application/zip" || it == "application/rar" || it == "application/x-rar-compressed" || it == "application/x-7z-compressed" }
    }

    fun formatShortFileSize(size: Long): String {
        // A size of zero or below gives "0" without touching the context. Larger sizes use the
        // platform's short size format for the current locale.
        return if (size <= 0) "0" else Formatter.formatShortFileSize(ServiceLocator.Instance.require(IContextService::class.java).context, size)
    }

    fun getFileSize(filepath: String): Long {
        var result = 0L
        // An empty path and a missing file both report 0, so callers cannot tell either one apart
        // from an empty file.
        if (filepath.isNotEmpty()) {
            val file = File(filepath)
            if (file.exists()) result = file.length()
        }
        return result
    }

    fun getDisplayName(context: Context, uri: Uri?): String {
        var result: String? = null
        if (uri != null && ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    result = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        // This branch also covers file URIs and content rows without a name. A null uri or a null
        // path ends up as an empty string.
        if (result == null) {
            // Fall back to the last path segment of the uri
            var path = uri?.path
            if (path != null) {
                val cut = path.lastIndexOf(File.separator)
                if (cut != -1) {
                    path = path.substring(cut + 1)
                }
            }
            result = path
        }
        return result ?: ""
    }

    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream): Long {
        var count: Long = 0
        // Copies in 4096-byte chunks until read returns -1, then returns the total number of
        // bytes. Neither stream is closed or flushed here.
        val buffer = ByteArray(4096)
        var n = input.read(buffer)
        while (-1 != n) {
            output.write(buffer, 0, n)
            count += n.toLong()
            n = input.read(buffer)
        }
        return count
    }

    fun formatFileSize(size: Long): String {
        // Follows the same "0" rule as formatShortFileSize but uses the platform's longer size
        // format.
        return if (size <= 0) "0" else Formatter.formatFileSize(ServiceLocator.Instance.require(IContextService::class.java).context, size)
    }

    fun deleteFile(path: String?) {
        if (!path.isNullOrEmpty()) {
            val file = File(path)
            if (file.exists()) file.delete()
        }
    }

    @Throws(FileNotFoundException::class)
    fun deleteRecursively(folder: File) {
        if (folder.isDirectory) {
            // Children are deleted first because a folder that still holds entries cannot be
            // deleted. The first failure throws and stops the walk.
            folder.listFiles()?.forEach {
                deleteRecursively(it)
            }
        }
        // This also throws for a path that does not exist, because delete returns false in that
        // case.
        if (!folder.delete()) {
            throw FileNotFoundException("Unable to delete: $folder")
        }
    }

    @SuppressLint("UsableSpace")
    fun getExternalUsableSpace(context: Context): Long {
        val files = ContextCompat.getExternalFilesDirs(context, null)
        return when {
            // Prefers the second app-specific external directory, which is a secondary volume when
            // one is present. It falls back to the primary directory and returns 0 if neither is
            // available.
            files.size > 1 && files[1] != null -> files[1].usableSpace
            else -> files[0]?.usableSpace ?: 0L
        }
    }
}
