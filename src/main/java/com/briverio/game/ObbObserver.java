/*
 * Tracks the result of an OBB mount request so other code can poll whether a callback has arrived
 * and which mount state it reported.
 */
package com.briverio.game;

import android.os.storage.OnObbStateChangeListener;
import android.widget.Toast;

class ObbObserver extends OnObbStateChangeListener
  {
  private int m_state = 0;
  private boolean m_waiting = true;

  @Override
  public void onObbStateChange(String path, int state)
    {
    m_state = state;
    m_waiting = false;

    // UNMOUNTED is stored as 0 and ERROR_ALREADY_MOUNTED as 1, the value the platform uses for
    // MOUNTED, so an already-mounted file reads as mounted.
    if (state == UNMOUNTED) m_state = 0;
    if (state == ERROR_ALREADY_MOUNTED) m_state = 1;

    // The error toast is shown only when no OBB path is known.
    if (state == ERROR_COULD_NOT_MOUNT || state == ERROR_INTERNAL)
      if (GameActivity.getObbPath() == null)
        Toast.makeText(GameActivity.selfreference, "Failed to mount OBB file.\nIf the problem persists please try to restart your device.", Toast.LENGTH_LONG).show();
    }

  public boolean IsWaiting()
    {
    return m_waiting;
    }

  public int GetMountState()
    {
    return m_state;
    }
  }
