package com.common.media;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Opens saved media files in the apps that view them.
 */
public interface MediaHandler
{
    boolean canOpen(MediaItem item);

    /** Returns "play", "install" or "open". */
    String getOpenAction(MediaItem item);

    Intent createOpenIntent(MediaItem item);

    /**
     * Opens the saved file with ACTION_VIEW and its content type; without a content type the
     * type is guessed from the file name's extension. A file of unknown type cannot be opened.
     */
    class DefaultMediaHandler implements MediaHandler
    {
        private static final String PACKAGE_TYPE = "application/vnd.android.package-archive";

        private String getType(MediaItem item)
        {
            String type = item.getContentType();
            // A stored content type wins, and the file extension is only a fallback.
            if (type == null)
            {
                String name = item.getFileName();
                // The last dot decides, so "a.tar.gz" looks up "gz"; a name without a dot gets no
                // type.
                int dot = name.lastIndexOf('.');
                if (dot >= 0)
                {
                    // MimeTypeMap looks up lowercase extensions, so "MP4" becomes "mp4" first; an
                    // unknown extension gives null.
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        name.substring(dot + 1).toLowerCase(Locale.US));
                }
            }
            return type;
        }

        @Override
        public boolean canOpen(MediaItem item)
        {
            return getType(item) != null;
        }

        @Override
        public String getOpenAction(MediaItem item)
        {
            String type = getType(item);
            if (type == null)
            {
                // For such an item canOpen is false and createOpenIntent returns null.
                return "open";
            }
            if (type.startsWith("audio/") || type.startsWith("video/"))
            {
                return "play";
            }
            // Only the APK type is installed; any other type is opened.
            return PACKAGE_TYPE.equals(type) ? "install" : "open";
        }

        @Override
        public Intent createOpenIntent(MediaItem item)
        {
            String type = getType(item);
            if (type == null)
            {
                // Null exactly when canOpen is false for the item.
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(item.getSavedUri(), type);
            return intent;
        }
    }
}
