/*
 * Checks that EMLog writes HTML log files into a folder named after today's date (yyyyMMdd) under
 * FileLogger's log root, numbered 000.html, 001.html and so on. Writing is asynchronous, so each
 * test polls the expected file with waitForLine. Setup reports ample free space and empties
 * today's folder so file numbering starts fresh for every test.
 */
package com.easemob.helpdesk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.easemob.helpdesk.HelpdeskTestBase;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class FileLoggerTest extends HelpdeskTestBase {
    /**
     * Today's log folder, recomputed before each test from the current date.
     */
    private File today;

    @Before
    public void enoughSpace() {
        // Any free-space query on the data directory now sees 100000 blocks, all of them
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        today = new File(new FileLogger().getLogRoot(), new SimpleDateFormat("yyyyMMdd").format(new Date()));
        // listFiles is null when the folder does not exist yet, which the loop guard allows for.
        File[] files = today.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void waitForLine(File file, String line) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The exists check comes first because reading a missing file would throw instead of
        // retrying.
        while (!file.exists() || !read(file).contains(line)) {
            // Fails with the missing line and file once 10 s pass; otherwise it retries every 20
            // ms.
            assertTrue("no " + line + " in " + file, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void aLogLineLandsEscapedInTodaysFile() throws Exception {
        EMLog.e("Tag", "a <b> c");
        File file = new File(today, "000.html");
        // The angle brackets in the message must appear HTML-escaped, and the line closes with
        // </p>.
        waitForLine(file, "[Tag]a &lt;b&gt; c</p>");
        String html = read(file);
        assertTrue(html.startsWith("<header>"));
        assertTrue(html.contains("<font color =\"red\">"));
    }

    @Test
    public void aFullFileRollsOverAndLaterWritesGoOn() throws Exception {
        today.mkdirs();
        try (RandomAccessFile full = new RandomAccessFile(new File(today, "000.html"), "rw")) {
            // A 1 MiB (1048576-byte) 000.html is expected to count as full, so the first write
            // must open 001.html.
            full.setLength(1024 * 1024);
        }
        EMLog.d("Tag", "first after the full file");
        File next = new File(today, "001.html");
        waitForLine(next, "first after the full file");
        EMLog.d("Tag", "second");
        waitForLine(next, "second");
        // split with limit -1 yields one more part than there are headers, so the result 1 means
        // the second write appended without a new header.
        assertEquals(1, read(next).split("<header>", -1).length - 1);
    }
}
