// Stand-in for androidx.emoji.bundled.BundledEmojiCompatConfig: an EmojiCompat config with no bundled font.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
