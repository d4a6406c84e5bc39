/*
 * Turns a duration in seconds into zero-padded minutes and seconds, or a placeholder text.
 */
package app.playlist.text;

/**
 * Formats durations (given in seconds) as MM:SS strings.
 */
public class DurationFormat {

  public static CharSequence format(int durationSeconds) {
    return format(durationSeconds, "??:??");
  }

  public static CharSequence format(int durationSeconds, String unknownDurationPlaceholder) {
    // Zero and negatives take the placeholder; 125 gives 02:05, and minutes are not capped.
    if (durationSeconds > 0) {
      int minutes = durationSeconds / 60;
      int seconds = durationSeconds % 60;

      return String.format("%02d:%02d", minutes, seconds);
    } else {
      return unknownDurationPlaceholder;
    }
  }
}
