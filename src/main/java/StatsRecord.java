/*
 * Holds the game's texts in the chosen language. init reads the UTF-8 resource /langN.txt, where
 * line n (counted from 0) is text id n, and makes this instance the one the static getText answers
 * from, so every screen reads its labels by id without holding a reference.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class StatsRecord {
   /**
    * The instance whose texts getText answers with; set by the last init.
    */
   private static StatsRecord current = null;
   private String[] texts = new String[0];

   /**
    * Reads the texts of language lang (0 English, 1 French, 2 Italian, 3 Spanish, 4 German,
    * 5 Czech) and makes this instance the current one. A missing or unreadable file throws a
    * RuntimeException and leaves the current texts as they were.
    */
   public void init(int lang) {
      String name = "/lang" + lang + ".txt";
      InputStream in = this.getClass().getResourceAsStream(name);
      if (in == null) {
         throw new RuntimeException("missing resource " + name);
      }
      StringBuffer buffer = new StringBuffer();
      try {
         InputStreamReader reader = new InputStreamReader(in, "UTF-8");
         char[] chunk = new char[512];
         int count;
         while ((count = reader.read(chunk, 0, chunk.length)) > 0) {
            buffer.append(chunk, 0, count);
         }
         reader.close();
      } catch (IOException e) {
         throw new RuntimeException("cannot read " + name + ": " + e);
      }
      this.texts = splitLines(buffer.toString());
      current = this;
   }

   /**
    * Answers text id of the current language, or "" when no language is loaded or the file has no
    * such line.
    */
   public static String getText(int id) {
      StatsRecord record = current;
      if (record == null || id < 0 || id >= record.texts.length) {
         return "";
      }
      return record.texts[id];
   }

   /**
    * Splits on '\n' and drops a trailing '\r' from each line. A final '\n' ends the last line rather
    * than starting an empty one, and a byte order mark at the start is skipped.
    */
   private static String[] splitLines(String s) {
      Vector lines = new Vector();
      int start = (s.length() > 0 && s.charAt(0) == '\uFEFF') ? 1 : 0;
      while (start < s.length()) {
         int end = s.indexOf('\n', start);
         if (end < 0) {
            end = s.length();
         }
         int stop = end;
         if (stop > start && s.charAt(stop - 1) == '\r') {
            stop--;
         }
         lines.addElement(s.substring(start, stop));
         start = end + 1;
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
