package app.playlist.text;

/**
 * Formats a number representing a file size as a human-readable string.
 */
public class FileSizeFormat {

  /**
   * 1 kilobyte (decimal SI measurement).
   */
  public static final long KB = 1000L;
  /**
   * 1 megabyte.
   */
  public static final long MB = KB * 1000L;
  /**
   * 1 gigabyte.
   */
  public static final long GB = MB * 1000L;

  /**
   * Formats file sizes below 100 KB in KB,
   * file sizes below 100 MB in MB
   * and larger file sizes in GB.
   *
   * @param fileSize file size in bytes
   * @return formatted string
   */
  public static String format(long fileSize) {
    float scaledSize;
    String format;
    // Thresholds switch at 100 units, so 99999 bytes is "100.0 KB" after rounding, while 100000
    // bytes is "0.1 MB".
    if (fileSize < KB * 100) {
      scaledSize = fileSize / (float) KB;
      format = "%.1f KB";
    } else if (fileSize < MB * 100) {
      scaledSize = fileSize / (float) MB;
      format = "%.1f MB";
    } else {
      // Every size from 100 MB up is shown in GB, e.g. 250000000 bytes gives "0.3 GB".
      scaledSize = fileSize / (float) GB;
      format = "%.1f GB";
    }

    // String.format uses the default locale, so the decimal separator can be a comma.
    return String.format(format, scaledSize);
  }
}
