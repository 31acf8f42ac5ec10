/*
 * Plays the game's music and sound effects through javax.microedition.media. play loads a set of
 * MIDI resources as numbered cues without starting them, cue starts one, stop halts playback and
 * release frees the players until the next cue loads them again. Every call swallows what the
 * media layer throws, so a handset or host without a sound device plays nothing and carries on.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {
   public static MusicPlayer instance = new MusicPlayer();
   /**
    * The resource names of the loaded cues, kept so released players can be made again. Cue n is
    * names[n - 1].
    */
   private String[] names = new String[0];
   /**
    * One player per cue, null where loading failed; the whole array is null after release.
    */
   private Player[] players = null;

   /**
    * Loads names[first] to names[first + count - 1] as cues 1 to count, realized and prefetched but
    * not started, after closing the players loaded before.
    */
   public synchronized void play(String[] names, int first, int count) {
      this.release();
      try {
         String[] chosen = new String[Math.max(0, count)];
         for (int i = 0; i < chosen.length; i++) {
            chosen[i] = names[first + i];
         }
         this.names = chosen;
      } catch (Exception e) {
         this.names = new String[0];
      }
      this.load();
   }

   /**
    * Starts cue n (counting from 1) from its beginning, playing it loops times. Players freed by
    * release are loaded again first. A number with no sound does nothing.
    */
   public synchronized void cue(int n, int loops) {
      try {
         if (this.players == null) {
            this.load();
         }
         if (n < 1 || n > this.players.length || this.players[n - 1] == null) {
            return;
         }
         Player player = this.players[n - 1];
         if (player.getState() == Player.STARTED) {
            player.stop();
         }
         try {
            player.setMediaTime(0);
         } catch (Exception e) {
            // Some players cannot seek; a stopped one that ran to its end starts over anyway.
         }
         player.setLoopCount(loops);
         player.start();
      } catch (Exception e) {
      }
   }

   /**
    * Stops whatever is playing; the players stay loaded.
    */
   public synchronized void stop() {
      if (this.players == null) {
         return;
      }
      for (int i = 0; i < this.players.length; i++) {
         try {
            if (this.players[i] != null && this.players[i].getState() == Player.STARTED) {
               this.players[i].stop();
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Stops and closes every player. The next cue loads them again from the remembered names.
    */
   public synchronized void release() {
      if (this.players == null) {
         return;
      }
      this.stop();
      for (int i = 0; i < this.players.length; i++) {
         try {
            if (this.players[i] != null) {
               this.players[i].close();
            }
         } catch (Exception e) {
         }
      }
      this.players = null;
   }

   /**
    * Makes one realized, prefetched player per remembered name, leaving null where that fails.
    */
   private void load() {
      Player[] loaded = new Player[this.names.length];
      for (int i = 0; i < loaded.length; i++) {
         Player player = null;
         try {
            InputStream in = this.getClass().getResourceAsStream(this.names[i]);
            if (in != null) {
               player = Manager.createPlayer(in, "audio/midi");
               player.realize();
               player.prefetch();
               loaded[i] = player;
            }
         } catch (Exception e) {
            if (player != null) {
               try {
                  player.close();
               } catch (Exception ignored) {
               }
            }
         }
      }
      this.players = loaded;
   }
}
