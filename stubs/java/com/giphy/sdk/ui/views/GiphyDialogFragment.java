// Stand-in for the Giphy UI SDK's GiphyDialogFragment: a dialog with a field where a GIF id is typed and a
// "Select" button that hands a Media with that id to the selection listener, then closes.
package com.giphy.sdk.ui.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;

/**
 * Shows a text field and a button in place of Giphy's search grid, so only a GIF id typed by hand
 * is passed on; searchTerm is always null, and didSearchTerm is never called.
 */
public class GiphyDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The settings are ignored.
         */
        public GiphyDialogFragment newInstance(GPHSettings settings) {
            return new GiphyDialogFragment();
        }
    }

    public interface GifSelectionListener {
        void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType);

        void onDismissed(GPHContentType selectedContentType);

        void didSearchTerm(String term);
    }

    private GifSelectionListener listener;

    public void setGifSelectionListener(GifSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText gifId = new EditText(getContext());
        gifId.setHint("GIF id");
        layout.addView(gifId);
        Button select = new Button(getContext());
        select.setText("Select");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = gifId.getText().toString().trim();
                if (id.isEmpty()) return;
                if (listener != null) listener.onGifSelected(new Media(id), null, GPHContentType.gif);
                dismiss();
            }
        });
        layout.addView(select);
        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismissed(GPHContentType.gif);
    }
}
