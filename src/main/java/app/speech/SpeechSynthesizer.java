/*
 * Wraps Android TextToSpeech as a singleton: init stores the context and audio objects, and
 * getInstance creates the engine once a context is set and speech is enabled. onInit marks it
 * ready and registers two earcons; speakText does nothing before that. speakText runs on
 * SpeechQueue's thread: it applies the language, plays an optional leading earcon, speaks, then
 * sleeps until onUtteranceCompleted interrupts it.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import app.config.AppConfig;

import java.util.HashMap;
import java.util.Locale;

public class SpeechSynthesizer implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    static SpeechSynthesizer instance;
    static Context context;
    static boolean enabled;
    static AudioFocusHandler audioFocusHandler;
    static AudioManager audioManager;
    static String language = "EN";
    /**
     * Language last passed to the engine; shutdown resets it so the next message sets the language
     * again.
     */
    static String lastLanguage = "";
    static Thread speakingThread;
    /**
     * Incremented per speak call and used as the utterance id, so the latest request has the
     * highest id.
     */
    static int utteranceCounter;
    int dingId = 0;
    int messageId = 0;
    int pendingUtterances = 0;
    boolean ready = false;
    TextToSpeech tts = null;
    int volume = 255;

    /**
     * Calls the engine only when the language changed; -1 and -2 are LANG_MISSING_DATA and
     * LANG_NOT_SUPPORTED. lastLanguage is updated even on failure, so that language is not retried
     * until it changes.
     */
    void applyLanguage() {
        if (!language.equals(lastLanguage)) {
            int result = this.tts.setLanguage(new Locale(language));
            if (result == -1 || result == -2) {
                Log.e(AppConfig.appName, new StringBuilder("Language ").append(language).append(" is not available.").toString());
            }
            lastLanguage = language;
        }
    }

    @Override
    public void onInit(int status) {
        // Status 0 is TextToSpeech.SUCCESS; resource ids fall back to -1 when the context has no
        // Resources.
        if (status == 0) {
            this.ready = true;
            Resources r = context.getResources();
            this.dingId = r == null ? -1 : r.getIdentifier("ding", "raw", AppConfig.packageName);
            this.messageId = r != null ? r.getIdentifier("message", "raw", AppConfig.packageName) : -1;
            this.tts.setOnUtteranceCompletedListener(this);
            // A non-zero result is an error and is only logged.
            if (this.tts.addEarcon("[ding]", AppConfig.packageName, this.dingId) != 0) {
                Log.d(AppConfig.appName, "Cannot map speech");
            }
            if (this.tts.addEarcon("[message]", AppConfig.packageName, this.messageId) != 0) {
                Log.d(AppConfig.appName, "Cannot map speech");
            }
            return;
        }
        Log.e(AppConfig.appName, "Could not initialize TextToSpeech.");
    }

    private SpeechSynthesizer() {
    }

    /**
     * Engine creation is retried on each call while tts is null, so enabling speech and calling
     * again creates it; a failing constructor is logged and leaves tts null.
     */
    public static synchronized SpeechSynthesizer getInstance() {
        SpeechSynthesizer speechSynthesizer;
        synchronized (SpeechSynthesizer.class) {
            if (instance == null) {
                instance = new SpeechSynthesizer();
            }
            if (instance.tts == null) {
                if (context != null) {
                    if (enabled) {
                        try {
                            instance.tts = new TextToSpeech(context, instance);
                        } catch (Exception e) {
                            Log.e(AppConfig.appName, "TTS not present", e);
                        }
                    }
                }
            }
            speechSynthesizer = instance;
        }
        return speechSynthesizer;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Must run before getInstance can create the engine and before installTtsData uses the
     * context.
     */
    public static void init(Context ctx) {
        context = ctx;
        audioManager = (AudioManager) context.getSystemService("audio");
        audioFocusHandler = new AudioFocusHandler(audioManager);
    }

    public static void setEnabled(boolean en) {
        enabled = en;
    }

    public static void installTtsData() {
        Intent intent = new Intent();
        intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
        context.startActivity(intent);
    }

    /**
     * Clearing instance makes the next getInstance build a new wrapper and engine, and the reset
     * language fields force the next message to apply its language again.
     */
    public void shutdown() {
        if (this.tts != null && this.ready) {
            try {
                this.tts.stop();
                this.tts.shutdown();
            } catch (Exception e) {
            }
        }
        lastLanguage = "";
        language = "EN";
        instance = null;
    }

    protected synchronized void speakText(String text) {
        if (this.ready) {
            applyLanguage();
            HashMap<String, String> myHashAlarm = new HashMap<>();
            myHashAlarm.put("streamType", String.valueOf(3));
            // Stream 3 is STREAM_MUSIC; volume is scaled from 0..255 to 0..1, e.g. 255 gives 1.0.
            myHashAlarm.put("volume", String.valueOf(((float) this.volume) / 255.0f));
            // a leading "[name]" plays the matching earcon before the text
            if (text.charAt(0) == '[') {
                // 93 is ']': "[ding] Lap 3" plays earcon "[ding]" then speaks "Lap 3", while a
                // bare "[ding]" returns after the earcon. Without a ']' the text is spoken
                // unchanged.
                int end = text.indexOf(93);
                if (end > 0) {
                    String earcon = text.substring(0, end + 1);
                    this.tts.playEarcon(earcon, 1, myHashAlarm);
                    text = text.substring(end + 1).trim();
                    if (text.length() == 0) {
                        return;
                    }
                }
            }
            speakingThread = Thread.currentThread();
            int i = utteranceCounter + 1;
            utteranceCounter = i;
            myHashAlarm.put("utteranceId", String.valueOf(i));
            // Queue mode 1 is QUEUE_ADD, and a result of -1 is TextToSpeech.ERROR.
            if (this.tts.speak(text, 1, myHashAlarm) == -1) {
                Log.d(AppConfig.appName, "TTS cannot speak");
            } else {
                // wait until the utterance completes and interrupts this thread
                try {
                    // The sleep is capped at 500 ms per character, e.g. 5 s for 10 characters.
                    Thread.sleep(text.length() * 500L);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        try {
            // Wakes the speaker only for the newest utterance: with counter 5, id "5" gives 0 and
            // interrupts, while id "4" gives 1 and does not.
            this.pendingUtterances = utteranceCounter - Integer.parseInt(utteranceId);
            if (this.pendingUtterances == 0 && speakingThread != null) {
                speakingThread.interrupt();
            }
        } catch (NumberFormatException e) {
            Log.e(AppConfig.appName, "Unknown utterance id" + utteranceId, e);
        }
    }
}
