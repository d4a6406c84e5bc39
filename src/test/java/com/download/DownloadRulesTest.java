/*
 * Checks the naming rules that downloads follow: which folder name is kept, how a MIME type
 * matches a pattern, how FileNames.normalize cleans and shortens a name, and how a taken name gets
 * a number.
 */
package com.download;

import static com.download.DownloadTestSupport.awaitComplete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.common.util.FileNames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest
{
    private final DownloadTestSupport support = new DownloadTestSupport();

    @After
    public void stop()
    {
        support.stop();
    }

    @Test
    public void folderNamesMimeTypesAndFileNames()
    {
        // Music is kept, while Documents and null fall back to the second argument.
        assertEquals("Music", Download.resolveFolderName("Music", "Downloads"));
        assertEquals("Downloads", Download.resolveFolderName("Documents", "Downloads"));
        assertEquals("Downloads", Download.resolveFolderName(null, "Downloads"));

        Download download = new Download(Uri.parse("http://127.0.0.1/a"), null, "Music", "audio/*", null);
        assertTrue(download.matchesMimeType("audio/mpeg", "audio/*"));
        assertTrue(download.matchesMimeType("video/mp4", "*/*"));
        assertTrue(download.matchesMimeType("video/mp4", "video/mp4"));
        assertFalse(download.matchesMimeType("video/mp4", "audio/*"));
        assertFalse(download.matchesMimeType("audio/ogg", "audio/mpeg"));
        assertFalse(download.matchesMimeType(null, "*/*"));
        assertFalse(download.matchesMimeType("audio", "audio/mpeg"));

        // Slash, colon and question mark each become an underscore, and .. becomes File; leading
        // and trailing spaces and dots are dropped, and the tab becomes an underscore.
        assertEquals("a_b_c_.mp4", FileNames.normalize("a/b:c?.mp4", "/sdcard/Movies"));
        assertEquals("File", FileNames.normalize("..", "/sdcard/Movies"));
        assertEquals("x_y", FileNames.normalize(" .x\ty. ", "/sdcard/Movies"));
        // A 304-character name is cut to 200 characters from the stem, so the .mp4 ending
        // survives.
        String shortened = FileNames.normalize(new String(new char[300]).replace('\0', 'n') + ".mp4",
            "/sdcard/Movies");
        assertEquals(200, shortened.length());
        assertTrue(shortened.endsWith("n.mp4"));
    }

    @Test
    public void takenNamesGetNumbers() throws Exception
    {
        File folder = Download.getDownloadDirectory("Downloads");
        folder.mkdirs();
        assertTrue(new File(folder, "a.bin").createNewFile());
        assertTrue(new File(folder, "b").createNewFile());
        // Each download is awaited before the next starts, so its file exists when the next one
        // picks a name: a.bin is taken, so the first gets a-1.bin and the second a-2.bin, and b
        // gets b-1.
        Download[] downloads = new Download[3];
        String[] names = { "a.bin", "a.bin", "b" };
        for (int i = 0; i < 3; ++i)
        {
            downloads[i] = new Download(Uri.parse(support.url("/f" + i)), names[i], "Downloads",
                "video/mp4", null);
            downloads[i].start();
            awaitComplete(downloads[i]);
        }
        assertEquals("a-1.bin", downloads[0].getSavedFile().getName());
        assertEquals("a-2.bin", downloads[1].getSavedFile().getName());
        assertEquals("b-1", downloads[2].getFileName());
        // The file that was already there is left empty, not overwritten.
        assertEquals(0, new File(folder, "a.bin").length());
        assertEquals(DownloadTestSupport.LENGTH, downloads[1].getSavedFile().length());
    }
}
