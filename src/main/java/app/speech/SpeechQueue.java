/*
 * Serializes spoken messages: callers append text to a shared queue, and the thread launched by
 * start() drains it through SpeechSynthesizer.speakText one message at a time. While idle, that
 * thread polls every 250 ms. It takes audio focus before a batch when music muting is on and
 * releases it once the queue empties. Text is ignored until setLanguage supplies a language.
 */
package app.speech;

import android.media.AudioManager;
import android.util.Log;

import app.config.AppConfig;
import app.alert.monitor.TalkingInfoEngine;
import app.text.StringResources;

import java.util.Calendar;
import java.util.Vector;

public class SpeechQueue implements Runnable {
    /**
     * Created lazily by getInstance; stop clears it, so the next getInstance yields a queue with
     * no language.
     */
    static SpeechQueue instance;

    /**
     * Pending messages, with index 0 spoken next; guarded by synchronized (queue).
     */
    Vector queue = new Vector();
    boolean stopped = false;
    Thread thread = null;

    /**
     * speakText divides this by 255, so 255 is full volume and 128 about half.
     */
    public void setVolume(int _newVolume) {
        SpeechSynthesizer.getInstance().volume = _newVolume;
    }

    /**
     * At 16 entries the tail is dropped before inserting, so the queue never exceeds 16; with
     * prepending, the lost entry is the newest tail message.
     */
    public void enqueue(String text, boolean waitingAllowed, boolean prepending) {
        if (this.language != null) {
            synchronized (this.queue) {
                // keep the queue bounded by dropping its last entry
                if (this.queue.size() > 15) {
                    this.queue.remove(this.queue.size() - 1);
                }
                if (prepending) {
                    this.queue.insertElementAt(text, 0);
                } else {
                    this.queue.add(text);
                }
            }
            // Without waitingAllowed the caller blocks, checking every 2 s, until the queue
            // empties or licenseChecked becomes true; interrupts are printed and ignored.
            if (!waitingAllowed) {
                Thread.yield();
                while (hasPending() && !AppConfig.licenseChecked) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    String language = null;

    /**
     * An unchanged language is a no-op; a new one reaches the engine through
     * SpeechSynthesizer.applyLanguage on the next spoken message. A null argument throws
     * NullPointerException.
     */
    public void setLanguage(String language) {
        if (!language.equals(this.language)) {
            this.language = language;
            SpeechSynthesizer.language = language;
            StringResources.notifyChange(980);
        }
    }

    @Override
    public void run() {
        String message;
        SpeechSynthesizer synth = SpeechSynthesizer.getInstance();
        // Tracks whether this thread is inside a speaking batch, so focus is requested once per
        // batch and released once when the queue empties.
        boolean audioFocus = false;
        while (!AppConfig.licenseChecked && !this.stopped) {
            if (hasPending()) {
                if (!audioFocus) {
                    // request audio focus before speaking, if enabled
                    AudioFocusHandler focusHandler = SpeechSynthesizer.audioFocusHandler;
                    AudioManager manager;
                    boolean granted;
                    // Focus is requested only when there is a handler, music muting is on, an
                    // AudioManager exists and focus is not yet held; otherwise the batch goes
                    // ahead. 3 and 2 are STREAM_MUSIC and AUDIOFOCUS_GAIN_TRANSIENT, and a result
                    // of 1 means granted.
                    if (focusHandler != null && TalkingInfoEngine.getInstance().getMuteMusic()
                            && (manager = focusHandler.audioManager) != null && !focusHandler.focusGranted) {
                        if (manager.requestAudioFocus(focusHandler, 3, 2) != 1) {
                            Log.d(AppConfig.appName, "Cannot get audio focus");
                        } else {
                            focusHandler.focusGranted = true;
                        }
                        granted = focusHandler.focusGranted;
                    } else {
                        granted = true;
                    }
                    if (!granted) {
                        // A refusal restarts the outer loop without sleeping, so the request is
                        // retried at once.
                        continue;
                    }
                    audioFocus = true;
                }
                // Drains until the queue is empty, stop is called or speaking throws; speakText
                // blocks per message, so messages are handed over one by one.
                while (!AppConfig.licenseChecked && !this.stopped) {
                    try {
                        if (this.queue.size() > 0) {
                            synchronized (this.queue) {
                                message = (String) this.queue.elementAt(0);
                                this.queue.remove(0);
                            }
                        } else {
                            message = null;
                        }
                        if (message == null) {
                            break;
                        }
                        synth.speakText(message);
                    } catch (Exception ex) {
                        Log.e(AppConfig.appName, "speaker", ex);
                        break;
                    }
                }
            } else {
                // Releases focus only if the handler marks it granted, so a batch that skipped the
                // request releases nothing.
                if (audioFocus) {
                    AudioFocusHandler focusHandler = SpeechSynthesizer.audioFocusHandler;
                    if (focusHandler != null) {
                        AudioManager manager = focusHandler.audioManager;
                        if (manager != null && focusHandler.focusGranted) {
                            manager.abandonAudioFocus(focusHandler);
                            focusHandler.focusGranted = false;
                        }
                    }
                    audioFocus = false;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                }
            }
        }
        Log.d(AppConfig.appName, "Speaker is shutting down");
        this.stopped = false;
    }

    public static synchronized SpeechQueue getInstance() {
        SpeechQueue speechQueue;
        synchronized (SpeechQueue.class) {
            if (instance == null) {
                instance = new SpeechQueue();
            }
            speechQueue = instance;
        }
        return speechQueue;
    }

    public boolean hasPending() {
        boolean pending;
        synchronized (this.queue) {
            pending = this.queue.size() > 0;
        }
        return pending;
    }

    /**
     * The interrupt also ends a speakText wait early; afterwards getInstance returns a new queue
     * that ignores text until setLanguage is called again.
     */
    public void stop() {
        this.stopped = true;
        if (this.thread != null) {
            this.thread.interrupt();
        }
        instance = null;
    }

    public void enqueueDuration(String prefix, String postfix, long duration, boolean waitingAllowed) {
        enqueue(prefix + " " + formatDuration(duration) + " " + postfix, waitingAllowed, false);
    }

    /**
     * Fields 11 and 12 are HOUR_OF_DAY and MINUTE, unpadded: 14:05 becomes "prefix 14:5", or
     * "prefix 14 Uhr 5" for DE. Hour 1 is sent as the literal 1_.
     */
    public void enqueueTime(String prefix, Calendar time, boolean waitingAllowed) {
        String p = ":";
        String hour = "1_";
        if ("DE".equals(language)) {
            p = " Uhr ";
        }
        enqueue((prefix + " " + (time.get(11) != 1 ? new StringBuilder().append(time.get(11)).toString() : hour) + p + time.get(12)), waitingAllowed, false);
    }

    public void start() {
        this.thread = new Thread(this);
        this.thread.setName("speaker");
        this.thread.start();
    }

    /**
     * Truncates to whole seconds and splits into hours, minutes and seconds. A count of one uses
     * the unit's singular string alone, larger counts use the number plus the plural string, and
     * zero hours or minutes are omitted while seconds always appear. For example, 3 725 000 ms
     * gives the one-hour string, then 2 minutes, then 5 seconds, with a trailing space.
     */
    public String formatDuration(long duration) {
        int totalSeconds = (int) (duration / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - (hours * 3600)) / 60;
        int seconds = (totalSeconds - (hours * 3600)) - (minutes * 60);
        String spoken = "";
        if (hours == 1) {
            spoken = new StringBuilder(spoken).append(StringResources.getString(768)).append(" ").toString();
        }
        if (hours > 1) {
            StringBuilder hoursBuilder = new StringBuilder();
            hoursBuilder.append(spoken);
            hoursBuilder.append(hours);
            hoursBuilder.append(" ");
            spoken = hoursBuilder.toString() + StringResources.getString(769) + " ";
        }
        if (minutes == 1) {
            spoken = new StringBuilder(spoken).append(StringResources.getString(770)).append(" ").toString();
        }
        if (minutes > 1) {
            StringBuilder minutesBuilder = new StringBuilder();
            minutesBuilder.append(spoken);
            minutesBuilder.append(minutes);
            minutesBuilder.append(" ");
            spoken = minutesBuilder.toString() + StringResources.getString(771) + " ";
        }
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(spoken);
        resultBuilder.append(seconds == 1 ? StringResources.getString(772) : new StringBuilder("").append(seconds).append(" ").append(StringResources.getString(773)).toString());
        resultBuilder.append(" ");
        return resultBuilder.toString();
    }
}
