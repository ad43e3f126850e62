/*
 * Supplies the word list panel that WordlistActivity shows and hides, inflating wordlist_layout
 * without attaching it to the container.
 */
package com.symevio.longman_modern_english_accesscode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class WordlistFragment extends Fragment {
    private RelativeLayout viewer;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated RelativeLayout is kept in viewer and returned as this fragment's view.
        viewer = (RelativeLayout) inflater.inflate(R.layout.wordlist_layout, container, false);
        return viewer;
    }

}
