/*
 * Checks the helpers the screens rest on, under Robolectric: SPUtil's list round trip under
 * "audio__pen", Utils time formatting and file-name splitting, and FileSizeUtil's sizes with their
 * units.
 */
package com.cytemex.audiopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytemex.audiopen.models.DataHolder;
import com.cytemex.audiopen.utils.FileSizeUtil;
import com.cytemex.audiopen.utils.SPUtil;
import com.cytemex.audiopen.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

/** The rules that the screens rest on: the stored list, times, file names and sizes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void storedListStartsEmptyAndKeepsOrderAndEveryField() {
        SPUtil spUtil = new SPUtil(RuntimeEnvironment.getApplication(), "audio__pen");
        assertTrue(spUtil.getData().isEmpty());
        // One entry is checked and one is not, so the boolean is shown to survive both ways.
        spUtil.setData(List.of(new DataHolder("a.wav", "2026-01-01 10:00:00", "1KB", "00:01", "/x/a.wav", "wav", true),
                new DataHolder("b.mp3", "2026-01-02 10:00:00", "2KB", "00:02", "/x/b.mp3", "mp3", false)));
        // A second SPUtil reads the list back, so the check covers what was stored, not the object
        // that wrote it.
        List<DataHolder> list = new SPUtil(RuntimeEnvironment.getApplication(), "audio__pen").getData();
        assertEquals(2, list.size());
        DataHolder a = list.get(0);
        // Joining all seven fields lets one assert cover every field and its order.
        assertEquals("a.wav|2026-01-01 10:00:00|1KB|00:01|/x/a.wav|wav|true", a.getName() + "|" + a.getCreate_time_str() + "|"
                + a.getFile_size() + "|" + a.getTime_span() + "|" + a.getAbs_path() + "|" + a.getFile_type() + "|" + a.isChecked());
        assertEquals("b.mp3", list.get(1).getName());
    }

    @Test
    public void formatsTimesForTheTimerAndThePlayer() {
        assertEquals("00:01:05", Utils.formatTime(65, false));
        assertEquals("01:01:01", Utils.formatTime(3661, false));
        // Passing true drops the hours, so 65 seconds shows as "01:05" instead of "00:01:05".
        assertEquals("01:05", Utils.formatTime(65, true));
    }

    @Test
    public void splitsFileNames() {
        assertEquals("rec.1.mp3", Utils.getFileNameWithSuffix("/sd/AudioPen/rec.1.mp3"));
        // Splits at the last dot, so "rec.1.mp3" gives "rec.1"; with no dot, the whole name is
        // kept.
        assertEquals("rec.1", Utils.getFileNameWithNoSuffix("/sd/AudioPen/rec.1.mp3"));
        assertEquals("rec", Utils.getFileNameWithNoSuffix("/sd/AudioPen/rec"));
    }

    @Test
    public void sizesFilesAndFoldersWithAFittingUnit() throws Exception {
        File dir = new File(Utils.getStorageDir());
        String[] sizes = {"512B", "1.5KB", "2.31MB"};
        // 1536 / 1024 = 1.5 gives "1.5KB"; 2422210 / 1048576 = 2.30999… rounds to "2.31MB" at two
        // decimals.
        long[] lengths = {512, 1536, 2422210};
        for (int i = 0; i < sizes.length; i++) {
            File file = new File(dir, i + ".bin");
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.setLength(lengths[i]);
            }
            assertEquals(sizes[i], FileSizeUtil.getAutoFileOrFilesSize(file.getPath()));
        }
        // The folder's size is the sum of its files: 512 + 1536 + 2422210 = 2424258 bytes, which
        // is 2.3119… MB, shown as "2.31MB".
        assertEquals("2.31MB", FileSizeUtil.getAutoFileOrFilesSize(dir.getPath()));
    }
}
