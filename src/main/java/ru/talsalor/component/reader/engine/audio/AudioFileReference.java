/*
 * Pairs an audio file name with a millisecond position parsed from a minutes and seconds string.
 * setPosition tries the form with a fraction first and falls back to plain mm:ss. If both fail,
 * only a stack trace is printed and position keeps its earlier value.
 */
package ru.talsalor.component.reader.engine.audio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AudioFileReference {

  private static final String TIME_FORMAT       = "mm:ss.S";
  private static final String TIME_FORMAT_SHORT = "mm:ss";

  public int             position;
  public String          fileName;

  public void setPosition(String data) {
    try {
      parsePosition(data, TIME_FORMAT);
    } catch (ParseException e) {
      try {
        parsePosition(data, TIME_FORMAT_SHORT);
      } catch (ParseException e1) {
        e1.printStackTrace();
      }
    }
  }

  // Parsing in GMT makes the epoch milliseconds equal the position offset.
  private void parsePosition(String data, String format) throws ParseException {
    SimpleDateFormat parser = new SimpleDateFormat(format);
    parser.setTimeZone(TimeZone.getTimeZone("GMT"));
    Date result = parser.parse(data);
    long time = result.getTime();
    if (format.equals(TIME_FORMAT)) {
      int start = data.indexOf('.') + 1;
      int end = start;
      while (end < data.length() && Character.isDigit(data.charAt(end))) {
        end++;
      }
      int digits = end - start;
      // SimpleDateFormat reads the fraction as whole milliseconds, so short fractions are scaled
      // here. For "01:02.5" it gives 62005, and adding 5*100-5 yields 62500. For "01:02.25",
      // 25*10-25 is added to reach 62250. Three digits are already correct.
      if (digits > 0 && digits < 3) {
        long fraction = Long.parseLong(data.substring(start, end));
        time += fraction * (digits == 1 ? 100 : 10) - fraction;
      }
    }
    this.position = (int) time;
  }

  @Override
  public String toString() {
    return "{" + this.position + ", " + this.fileName + "}";
  }
}
