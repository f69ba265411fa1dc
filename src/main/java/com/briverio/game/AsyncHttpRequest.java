/*
 * Handles one request per instance: run builds the URL from the server_url string plus the
 * URL-encoded key and reads the whole body only on HTTP 200, then calls Utils.CheckResponse even
 * after an exception, so the engine gets a reply for every reqID.
 */
package com.briverio.game;

import com.atypicalgames.chernobyl.R;
import com.briverio.game.natives.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the game's server (the server_url setting) for hashKey and hands its answer, with reqID,
 * to the engine; a failed request hands on an empty answer.
 */
public class AsyncHttpRequest implements Runnable
{
  private final String hashKey;
  private final int reqID;

  public AsyncHttpRequest(String hashKey, int reqID)
  {
    this.hashKey = hashKey;
    this.reqID = reqID;
  }

  @Override
  public void run()
  {
    String answer = "";
    try
    {
      // Encoding keeps the key a single URL piece; a key such as "a b" is sent as "a+b".
      URL url = new URL(GameActivity.selfreference.getString(R.string.server_url) + URLEncoder.encode(hashKey, "UTF-8"));
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream in = connection.getInputStream())
        {
          for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        }
        // The bytes are gathered first and decoded once, so a UTF-8 character split across two
        // 4096-byte reads stays whole.
        answer = out.toString("UTF-8");
      }
      connection.disconnect();
    }
    catch (Exception e) { e.printStackTrace(); }

    Utils.CheckResponse(answer, reqID);
  }
}
