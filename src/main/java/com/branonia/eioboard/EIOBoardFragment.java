/*
 * Base fragment whose back-press hook returns false unless a subclass overrides it.
 */
package com.branonia.eioboard;

import android.app.Fragment;

public class EIOBoardFragment extends Fragment {

    public boolean onBackPressed() {

        return false;
    }
}
