/*
 * Shows the fragment_message layout and nothing more: it loads no data, sets no listeners, and
 * returns the inflated view as it is.
 */
package com.alvolin.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvolin.R;

public class MessageFragment extends Fragment {

     
    public MessageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message, container, false);
    }
}
