/*
 * Makes sure the shared board exists whenever this base activity is created or restarted, and
 * saves the active board to the cache directory when it stops. If DABoard.getInstance() is null,
 * processCacheReload rebuilds it from the cache. Its callback then applies two preferences:
 * "eio_caching" decides whether the cache is kept after loading, and "eio_server" supplies the
 * server address. The callback reads prefs, so prefs must be assigned before any reload starts.
 */
package com.branonia.eioboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.branonia.eioboard.da.DABoard;
import com.branonia.eioboard.net.EIOBoardCallback;
import com.branonia.eioboard.net.EIOBoardServer;
import com.branonia.eioboard.net.EIOBoardServerException;
import com.branonia.eioboard.utils.Logging;

public class EIOBoardActivity extends Activity {
    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first because the reload callback below reads prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Logging.trackBreadcrumb("EIOBoardActivity.onCreate()");

        if (DABoard.getInstance() == null) {
            processCacheReload();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRestart() {
        Logging.trackBreadcrumb("EIOBoardActivity.onRestart()");

        if (DABoard.getInstance() == null) {
            processCacheReload();
        }

        super.onRestart();
    }

    @Override
    public void onStop() {

        // The board saved here comes from EIOBoard.getInstance(), not from the DABoard singleton
        // that gets reloaded.
        if (EIOBoard.getInstance().getActiveBoard() != null) {
            EIOBoard.getInstance().getActiveBoard().saveToCache(getCacheDir());
        }

        super.onStop();
    }

    public void processCacheReload() {
        DABoard.reloadFromCache(getCacheDir(), new EIOBoardCallback() {
            @Override
            public void onCallbackComplete(Object returnObject) {
                if (returnObject != null) {
                    // Caching defaults to on. When it is off, the board just reloaded stays in
                    // use, but the cache files are removed, so the next reload finds nothing.
                    if (!prefs.getBoolean("eio_caching", true)) {
                        DABoard.clearCache(getCacheDir());
                    }

                    // This runs only when the reload returned a board, so DABoard.getInstance() is
                    // expected to be set by now.
                    DABoard.getInstance().setServer(new EIOBoardServer(
                            prefs.getString("eio_server", "https://www.school-hub.example")));
                }
            }

            @Override
            public void onCallbackError(EIOBoardServerException exception) {

            }
        });
    }
}
