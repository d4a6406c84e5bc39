/*
 * Robolectric tests that fix the edge cases of DurationFormat and FileSizeFormat.
 */
package app.playlist.text;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatTest {

  @Test
  public void durationsBelowOneSecondAreUnknownAndMinutesDoNotWrap() {
    assertEquals("??:??", DurationFormat.format(0));
    // A duration below one second prints the "??:??" placeholder; the two-argument form returns
    // null instead.
    assertEquals("??:??", DurationFormat.format(-5));
    assertNull(DurationFormat.format(0, null));
    assertEquals("00:01", DurationFormat.format(1));
    assertEquals("00:59", DurationFormat.format(59));
    assertEquals("01:00", DurationFormat.format(60));
    // 3725 s is 62 min 5 s; minutes keep counting past 59 and do not roll over into hours.
    assertEquals("62:05", DurationFormat.format(3725));
  }

  @Test
  public void fileSizesSwitchUnitAtOneHundredUnits() {
    assertEquals("0.0 KB", FileSizeFormat.format(0));
    // The units step by 1000: 99999 bytes is 99.999 KB, which prints as 100.0, but it stays in KB
    // until 100000 bytes.
    assertEquals("100.0 KB", FileSizeFormat.format(99999));
    assertEquals("0.1 MB", FileSizeFormat.format(100000));
    assertEquals("100.0 MB", FileSizeFormat.format(99999999));
    assertEquals("0.1 GB", FileSizeFormat.format(100000000));
    assertEquals("2.5 GB", FileSizeFormat.format(2500000000L));
  }
}
