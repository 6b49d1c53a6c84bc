/*
 * Tracks looping or one-shot Music under musicFolder as pooled SoundEntry objects in activeSounds,
 * and plays short Sounds from soundFolder at once or after a delay held as pooled DelayedSound
 * requests. Names are tried as given and then with their extension swapped for ".mp3", and an
 * entry keeps whichever name resolved. update must be called each frame: it advances fades and
 * wait times, stops entries faded to zero, and fires due Sound requests. Entries go back to their
 * pools when stopped, when a non-looping Music completes, or when a request fires, and setPaused
 * stops and replays every tracked Music.
 */
package app.anim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.audio.Music;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

/**
 * Plays Music from musicFolder and Sounds from soundFolder through the asset manager. Music is
 * tracked as pooled entries, and delayed Sound requests are pooled until their timer runs out.
 */
public class SoundManager {
   private AssetManager assets;
   private String soundFolder;
   private String musicFolder;
   private boolean muted;
   private boolean paused;
   /**
    * Tracked Music; an entry's name is the path under musicFolder used to fetch its Music again,
    * and playSound returns an existing entry rather than adding a second one under the same name.
    */
   private Array<SoundEntry> activeSounds = new Array<>();
   /**
    * Sound requests still counting down; each is freed to entryPool once it fires.
    */
   private Array<DelayedSound> pendingSounds = new Array<>();
   private Pool<DelayedSound> entryPool = new Pool<DelayedSound>() {
      @Override
      protected DelayedSound newObject() {
         return new DelayedSound();
      }
   };
   private Pool<SoundEntry> soundPool = new Pool<SoundEntry>() {
      @Override
      protected SoundEntry newObject() {
         return new SoundEntry();
      }
   };
   // Releases a non-looping sound once it has finished playing.
   private Music.OnCompletionListener completionListener = new Music.OnCompletionListener() {
      @Override
      public void onCompletion(Music sound) {
         // Matches on the Music instance, so an entry stored under its .mp3 name is found as well.
         SoundEntry found = null;
         Iterator<SoundEntry> iterator = SoundManager.this.activeSounds.iterator();

         while(iterator.hasNext()) {
            SoundEntry entry = iterator.next();
            if(entry.sound == sound) {
               found = entry;
               break;
            }
         }

         if(found != null) {
            SoundManager.this.activeSounds.removeValue(found, true);
            SoundManager.this.soundPool.free(found);
         }

      }
   };
   /**
    * Scratch lists filled while update walks activeSounds and pendingSounds by index, then drained
    * after each walk, so no element is removed from a list mid-walk and skipped.
    */
   private Array<SoundEntry> finishedSounds = new Array<>();
   private Array<DelayedSound> finishedDelayed = new Array<>();

   public SoundManager(AssetManager assets, String soundFolder, String musicFolder) {
      this.soundFolder = soundFolder;
      this.musicFolder = musicFolder;
      this.assets = assets;
      // Each pool starts with three free objects, so the first few plays reuse them.
      ActorUtils.fillPool(3, this.entryPool);
      ActorUtils.fillPool(3, this.soundPool);
   }

   /**
    * Returns the first active entry stored under the name or its .mp3 variant, or null; a name
    * without a dot can only match as given.
    */
   private SoundEntry findSound(String name) {
      Iterator<SoundEntry> iterator = this.activeSounds.iterator();

      while(iterator.hasNext()) {
         SoundEntry entry = iterator.next();
         if(entry.name.equals(name)) {
            return entry;
         }

         String mp3name = this.toMp3Name(name);
         if(entry.name.equals(mp3name)) {
            return entry;
         }
      }

      return null;
   }

   // Replaces the file extension with ".mp3"; null when the name has no dot.
   private String toMp3Name(String name) {
      // Cuts at the first dot: "intro.ogg" becomes "intro.mp3" and "a.b.ogg" becomes "a.mp3".
      int index = name.indexOf(".");
      if(index == -1) {
         return null;
      } else {
         name = name.substring(0, index);
         name = name + ".mp3";
         return name;
      }
   }

   /**
    * Only queueSound checks this flag; the four-argument playSound still plays while muted.
    */
   public void setMuted(boolean muted) {
      this.muted = muted;
   }

   public void setPaused(boolean paused) {
      // Only a change of state does anything. Pausing calls stop on each tracked Music; resuming
      // reapplies the entry's looping and volume, reattaches the completion listener for one-shot
      // Music and plays it again.
      if(paused != this.paused) {
         this.paused = paused;
         Iterator<SoundEntry> iterator = this.activeSounds.iterator();

         while(iterator.hasNext()) {
            SoundEntry entry = iterator.next();
            if(this.paused) {
               this.assets.get(this.musicFolder + "/" + entry.name, Music.class).stop();
            } else {
               Music sound = this.assets.get(this.musicFolder + "/" + entry.name, Music.class);
               sound.setLooping(entry.looping);
               sound.setVolume(entry.volume);
               if(!entry.looping) {
                  sound.setOnCompletionListener(this.completionListener);
               }

               sound.play();
            }
         }
      }

   }

   /**
    * Pauses tracked Music and mutes Sound requests together; false undoes both.
    */
   public void setSilenced(boolean silence) {
      this.setPaused(silence);
      this.setMuted(silence);
   }

   /**
    * The Music is looked up by the name, and if that is not loaded by its .mp3 variant; the active
    * entry is then searched under the name that resolved, removed and freed to soundPool. When
    * neither name is loaded nothing is stopped.
    */
   public void stopSound(String name) {
      if(name == null) {
         return;
      }

      Music sound = null;
      if(this.assets.isLoaded(this.musicFolder + "/" + name, Music.class)) {
         sound = this.assets.get(this.musicFolder + "/" + name, Music.class);
      } else {
         name = this.toMp3Name(name);
         if(this.assets.isLoaded(this.musicFolder + "/" + name, Music.class)) {
            sound = this.assets.get(this.musicFolder + "/" + name, Music.class);
         }
      }

      if(sound != null) {
         sound.stop();
         SoundEntry found = null;
         Iterator<SoundEntry> iterator = this.activeSounds.iterator();

         while(iterator.hasNext()) {
            SoundEntry entry = iterator.next();
            if(entry.name.equals(name)) {
               found = entry;
               break;
            }
         }

         if(found != null) {
            this.activeSounds.removeValue(found, true);
            this.soundPool.free(found);
         }

      }
   }

   public void fadeSound(String name, float duration) {
      // A fade needs the entry to be active; update then lowers its volume and stops it at zero.
      SoundEntry entry = this.findSound(name);
      if(entry != null) {
         entry.startFadeOut(duration);
      }

   }

   /**
    * Sound at full volume, now; dropped while muted.
    */
   public void playSound(String name) {
      this.playAfter(name, 0.0F);
   }

   /**
    * Looping Music at full volume with no wait; an active one is returned as is.
    */
   public Music play(String name) {
      return this.playSound(name, true, 1.0F, 0.0F);
   }

   /**
    * Like play, and a music already playing is brought back to full volume.
    */
   public Music playMusic(String name) {
      this.setMusicVolume(name, 1.0F);
      return this.play(name);
   }

   /**
    * Sets the volume of an active entry; no-op when the music is not active.
    */
   public void setMusicVolume(String name, float volume) {
      SoundEntry entry = this.findSound(name);
      if(entry != null) {
         entry.stopFading();
         entry.volume = volume;
         entry.sound.setVolume(volume);
      }

   }

   /**
    * If the sound is already active, only its fade is cancelled and the existing Music is
    * returned. It is not restarted, and the new looping, volume and wait time are ignored. The
    * volume stays where the fade left it. Returns null when neither name is loaded.
    */
   public Music playSound(String name, boolean looping, float volume, float waitTime) {
      Iterator<SoundEntry> iterator = this.activeSounds.iterator();

      while(iterator.hasNext()) {
         SoundEntry entry = iterator.next();
         if(entry.name.equals(name)) {
            entry.resetFade();
            return this.assets.get(this.musicFolder + "/" + name, Music.class);
         }

         // Checked per entry, so a request for "a.ogg" also finds an entry stored as "a.mp3".
         String mp3name = this.toMp3Name(name);
         if(entry.name.equals(mp3name)) {
            entry.resetFade();
            return this.assets.get(this.musicFolder + "/" + mp3name, Music.class);
         }
      }

      String mp3name;
      SoundEntry entry;
      // A new entry is tracked even while paused, so setPaused(false) starts it later.
      if(this.assets.isLoaded(this.musicFolder + "/" + name, Music.class)) {
         Music sound = this.assets.get(this.musicFolder + "/" + name, Music.class);
         entry = this.soundPool.obtain();
         entry.init(name, looping, volume, sound, waitTime);
         this.activeSounds.add(entry);
         if(!this.paused) {
            sound.setLooping(looping);
            sound.setVolume(volume);
            if(!looping) {
               sound.setOnCompletionListener(this.completionListener);
            }

            // Only a wait of exactly zero plays here; a positive wait is counted down by update,
            // and a negative one is never counted down, so that Music does not start on its own.
            if(waitTime == 0.0F) {
               sound.play();
            }
         }

         return sound;
      } else {
         mp3name = this.toMp3Name(name);
         if(mp3name != null && this.assets.isLoaded(this.musicFolder + "/" + mp3name, Music.class)) {
            Music sound = this.assets.get(this.musicFolder + "/" + mp3name, Music.class);
            entry = this.soundPool.obtain();
            // Stored under the .mp3 name, the name findSound, stopSound and the completion
            // listener compare against.
            entry.init(mp3name, looping, volume, sound, waitTime);
            this.activeSounds.add(entry);
            if(!this.paused) {
               sound.setLooping(looping);
               sound.setVolume(volume);
               if(!looping) {
                  sound.setOnCompletionListener(this.completionListener);
               }

               if(waitTime == 0.0F) {
                  sound.play();
               }
            }

            return sound;
         } else {
            return null;
         }
      }
   }

   /**
    * Full-volume Sound after timerTime seconds; zero or less plays at once.
    */
   public void playAfter(String name, float timerTime) {
      this.queueSound(name, timerTime, 1.0F);
   }

   /**
    * Muting drops the request, including one whose delay has passed, because the delayed path
    * calls back in here. A positive delay queues a pooled request. Otherwise the Sound named, or
    * its ".mp3" variant, plays now.
    */
   public void queueSound(String name, float timerTime, float volume) {
      if(!this.muted) {
         if(timerTime > 0.0F) {
            DelayedSound delayed = this.entryPool.obtain();
            delayed.name = name;
            delayed.delay = timerTime;
            delayed.volume = volume;
            this.pendingSounds.add(delayed);
         } else {
            if(this.assets.isLoaded(this.soundFolder + "/" + name, Sound.class)) {
               this.assets.get(this.soundFolder + "/" + name, Sound.class).play(volume);
            } else {
               String mp3name = this.toMp3Name(name);
               if(mp3name != null && this.assets.isLoaded(this.soundFolder + "/" + mp3name, Sound.class)) {
                  this.assets.get(this.soundFolder + "/" + mp3name, Sound.class).play(volume);
               } else {
                  // Logged, not thrown, when neither name is loaded.
                  Gdx.app.log("Media", name + " not loaded");
               }
            }

         }
      }
   }

   /**
    * Per frame, in order: fade and wait time for each active entry, stopping of faded-out entries,
    * then the countdown of pending Sound requests.
    */
   public void update(float delta) {
      // Cap the step so fades and delays don't jump after a long frame.
      if(delta > 0.033F) {
         delta = 0.033F;
      }

      int i;
      for(i = 0; i < this.activeSounds.size; ++i) {
         SoundEntry entry = this.activeSounds.get(i);
         if(entry.fading) {
            entry.applyFade(delta);
            entry.sound.setVolume(entry.volume);
            // A positive rate ends the fade once volume passes fadeStartVolume; otherwise it ends
            // at zero and the entry is queued for stopping.
            if(entry.fadeRate > 0.0F) {
               if(entry.volume > entry.fadeStartVolume) {
                  entry.stopFading();
               }
            } else if(entry.volume <= 0.0F) {
               entry.stopFading();
               // Not stopped here: stopSound removes from activeSounds, which this index loop is
               // still walking.
               this.finishedSounds.add(entry);
            }
         }

         // When the wait runs out the Music starts unless paused; a paused entry then waits for
         // setPaused(false), which plays every tracked entry.
         if(entry.delay > 0.0F) {
            entry.delay -= delta;
            if(entry.delay <= 0.0F) {
               entry.delay = 0.0F;
               if(!this.paused) {
                  entry.sound.play();
               }
            }
         }
      }

      Iterator iterator;
      if(this.finishedSounds.size > 0) {
         iterator = this.finishedSounds.iterator();

         while(iterator.hasNext()) {
            SoundEntry finished = (SoundEntry)iterator.next();
            // The stored name is loaded, so stopSound finds the Music, stops it and frees this
            // entry.
            this.stopSound(finished.name);
         }

         this.finishedSounds.clear();
      }

      for(i = 0; i < this.pendingSounds.size; ++i) {
         DelayedSound pending = this.pendingSounds.get(i);
         pending.delay -= delta;
         // Fires only once the delay is below zero. Example: 0.05 seconds at 0.033 per frame fires
         // on the second frame, at about -0.016.
         if(pending.delay < 0.0F) {
            this.finishedDelayed.add(pending);
            // Goes back through queueSound with no delay, so mute is checked again and the name
            // resolved at firing time.
            this.queueSound(pending.name, 0.0F, pending.volume);
         }
      }

      if(this.finishedDelayed.size > 0) {
         iterator = this.finishedDelayed.iterator();

         while(iterator.hasNext()) {
            DelayedSound finished = (DelayedSound)iterator.next();
            this.pendingSounds.removeValue(finished, true);
            this.entryPool.free(finished);
         }

         this.finishedDelayed.clear();
      }

   }

   /**
    * One waiting Sound request: the name under soundFolder, seconds left and volume. reset leaves
    * volume, but queueSound sets all three on every obtain.
    */
   private static class DelayedSound implements Pool.Poolable {
      public String name;
      public float delay;
      public float volume;

      @Override
      public void reset() {
         this.name = null;
         this.delay = 0.0F;
      }
   }

   /**
    * One tracked Music with the looping and volume reapplied on resume, the wait left before its
    * first play, and fade state.
    */
   private static class SoundEntry implements Pool.Poolable {
      public String name;
      public Music sound;
      public boolean looping;
      public float delay;
      public float fadeRate;
      public float volume = 1.0F;
      public boolean fading = false;
      /**
       * Threshold a rising fade stops above; startFadeOut sets it to zero and resetFade back to 1.
       */
      private float fadeStartVolume = 1.0F;

      public SoundEntry() {
      }

      /**
       * Cancels a fade; volume and fadeRate keep their current values.
       */
      public void resetFade() {
         this.fading = false;
         this.fadeStartVolume = 1.0F;
      }

      public void stopFading() {
         this.fading = false;
      }

      public void init(String name, boolean looping, float volume, Music sound, float delay) {
         this.name = name;
         this.looping = looping;
         this.volume = volume;
         this.sound = sound;
         this.delay = delay;
      }

      /**
       * Linear per-second change; only a falling fade is clamped, at zero. Example: volume 0.8,
       * rate -0.5 and delta 0.033 give about 0.78.
       */
      public void applyFade(float delta) {
         this.volume += delta * this.fadeRate;
         if(this.volume < 0.0F && this.fadeRate < 0.0F) {
            this.volume = 0.0F;
         }

      }

      public void startFadeOut(float time) {
         this.fading = true;
         this.fadeStartVolume = 0.0F;
         // Rate that reaches zero in time seconds: volume 0.6 over 3 seconds gives -0.2 per
         // second. A time of zero makes the rate infinite, so the next update clamps the volume to
         // zero.
         this.fadeRate = -this.volume / time;
      }

      @Override
      public void reset() {
         this.name = null;
         this.looping = false;
         this.volume = 1.0F;
         this.sound = null;
         this.delay = 0.0F;
         this.resetFade();
      }
   }
}
