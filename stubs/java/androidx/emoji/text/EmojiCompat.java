// Stand-in for androidx.emoji.text.EmojiCompat: no emoji font is loaded (the system font draws emoji);
// init() reports success to the config's callbacks on the main looper.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Each init call posts onInitialized to every callback of its config and never calls onFailed, as
 * no font is loaded; setReplaceAll is ignored here, unlike the library.
 */
public class EmojiCompat {
    private static EmojiCompat instance;

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat();
        }
        for (final InitCallback callback : config.callbacks) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitialized();
                }
            });
        }
        return instance;
    }

    public abstract static class Config {
        final List<InitCallback> callbacks = new ArrayList<>();

        protected Config() {
        }

        public Config setReplaceAll(boolean replaceAll) {
            return this;
        }

        public Config registerInitCallback(InitCallback initCallback) {
            callbacks.add(initCallback);
            return this;
        }
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(@Nullable Throwable throwable) {
        }
    }
}
