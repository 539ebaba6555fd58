/*
 * Checks three things: that LogUtil writes info-and-above lines to an hourly log file on external
 * storage only once storage is mounted; that LogBuffer drains lines of any length whole and in
 * order; and that LogFormatter names levels and pads milliseconds to three digits. Lines reach the
 * file in the background, so the first test polls it.
 */
package com.tencent.open.log;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void linesOfInfoAndAboveGoToTheLogFileOnceStorageIsMounted() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), LogConstants.LOG_DIR_PATH);
        LogUtil.error("tag", "before mount");
        // While storage is unmounted nothing is written and the log directory is not even created.
        assertFalse(dir.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int n = 0; n < 40; n++) {
            LogUtil.i("tag", "info " + n);
            LogUtil.error("tag", "error " + n);
            LogUtil.verbose("tag", "verbose " + n);
            LogUtil.debug("tag", "debug " + n);
        }
        // The file for the current hour, named open_sdk_yyyy-MM-dd-HH.log.
        File file = new File(dir, "open_sdk_" + new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date()) + ".log");
        String text = "";
        // Polls up to 100 times at 50 ms until "error 1" has reached the file.
        for (int i = 0; i < 100 && !text.contains("error 1\n"); i++) {
            Thread.sleep(50);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.startsWith("I/"));
        // A line is the level letter, '/', the time to the millisecond, the thread in brackets,
        // the tag in brackets, the message and a newline; info and error lines keep their call
        // order.
        assertTrue(text, text.matches("(?s)I/\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[[^\\]]+\\]\\[tag\\] info 0\n"
                + "E/[^\n]*\\[tag\\] error 0\nI/[^\n]*\\[tag\\] info 1\nE/[^\n]*\\[tag\\] error 1\n.*"));
        assertFalse(text, text.contains("verbose") || text.contains("debug") || text.contains("before mount"));
    }

    @Test
    public void bufferDrainsLinesLongerAndShorterThanItsCharsWholeAndInOrder() throws Exception {
        LogBuffer buffer = new LogBuffer();
        buffer.append("ab");
        buffer.append("cdefghij");
        buffer.append("k");
        StringWriter writer = new StringWriter();
        // The 3-char scratch array is smaller than the 8-char line, yet all 11 chars come out in
        // order; getCharCount still reads 11 afterwards.
        buffer.drainTo(writer, new char[3]);
        assertEquals("abcdefghijk", writer.toString());
        assertEquals(11, buffer.getCharCount());
    }

    @Test
    public void formatterNamesLevelsAndPadsMillis() {
        String levels = "";
        // Level marks are powers of two from 1 to 32, named V, D, I, W, E and A in that order;
        // mark 4 is info, as the format calls below use.
        for (int mark = 1; mark <= 32; mark <<= 1) {
            levels += LogFormatter.INSTANCE.levelName(mark);
        }
        assertEquals("VDIWEA", levels);
        // A time of 1000005 ms ends in .005, so milliseconds are zero-padded to three digits, as
        // .042 and .142 confirm; a null thread is accepted.
        String line = LogFormatter.INSTANCE.format(4, Thread.currentThread(), 1000005L, "t", "m", null);
        assertTrue(line, line.matches("I/[^.]*\\.005 \\[[^\\]]+\\]\\[t\\] m\n"));
        assertTrue(LogFormatter.INSTANCE.format(4, null, 1000042L, "t", "m", null).contains(".042 "));
        assertTrue(LogFormatter.INSTANCE.format(4, null, 1000142L, "t", "m", null).contains(".142 "));
    }
}
