package com.common.util;

import java.nio.charset.Charset;

/**
 * File names that any storage takes.
 */
public final class FileNames
{
    /** Characters that FAT-formatted storage, or any path, does not take in a name. */
    private static final String FORBIDDEN = "/\\:*?\"<>|";
    /** File systems take 255 bytes; this leaves room for a number and a temporary suffix. */
    private static final int MAX_NAME_BYTES = 200;
    /**
     * Budget for the folder path, a separator and the name together, counted in UTF-8 bytes.
     */
    private static final int MAX_PATH_BYTES = 4000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private FileNames()
    {
    }

    /**
     * Returns a name that can be created in the folder: forbidden and control characters become
     * "_", leading and trailing dots and spaces go (so "." and ".." cannot name a folder), an empty
     * result becomes "File", and a long name is shortened before its extension so that neither the
     * name nor the folder's path with it grows too long.
     * For example "a/b:c?.mp4" gives "a_b_c_.mp4".
     */
    public static String normalize(String name, String dirPath)
    {
        StringBuilder buff = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); ++i)
        {
            char c = name.charAt(i);
            // Control characters below 0x20 and DEL (0x7f) are replaced as well.
            buff.append(c < 0x20 || c == 0x7f || FORBIDDEN.indexOf(c) >= 0 ? '_' : c);
        }
        // Dots and spaces are stripped only at the ends, so "..a b.." becomes "a b".
        String result = buff.toString().replaceAll("^[. ]+|[. ]+$", "");
        if (result.isEmpty())
        {
            result = "File";
        }

        // The folder path's bytes and one separator byte come off the budget; for a 3900-byte
        // folder path the limit is 99 bytes, not 200.
        int limit = Math.min(MAX_NAME_BYTES, MAX_PATH_BYTES - bytes(dirPath) - 1);
        if (bytes(result) <= limit)
        {
            return result;
        }
        int dot = result.lastIndexOf('.');
        // An extension is kept whole only when it takes under half the limit; otherwise the whole
        // name is cut from its end.
        String extension = (dot > 0 && bytes(result.substring(dot)) < limit / 2) ? result.substring(dot) : "";
        String base = result.substring(0, result.length() - extension.length());
        // Sizes are recounted in UTF-8 each round, since one character can take up to four bytes.
        while (bytes(base + extension) > limit)
        {
            int end = base.length() - 1;
            // never cut a surrogate pair in half
            if (end > 0 && Character.isLowSurrogate(base.charAt(end)))
            {
                --end;
            }
            base = base.substring(0, end);
        }
        return base + extension;
    }

    private static int bytes(String s)
    {
        return s.getBytes(UTF8).length;
    }
}
