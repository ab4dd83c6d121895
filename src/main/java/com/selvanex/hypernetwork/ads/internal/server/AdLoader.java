/*
 * Fetches ad data over HTTP in a background AsyncTask that the constructor starts at once, then
 * parses the reply on the main thread and passes the result to the listener. The background step
 * returns the body text, or an empty string on a non-200 code or any IO failure. onPostExecute
 * reports an empty string as NETWORK_ERROR and a null parse result as INTERNAL_ERROR, and
 * otherwise calls listener.onLoad. Because the task starts inside the constructor,
 * setOnLoadListener has to be called before the task finishes, since both outcomes call the
 * listener.
 */
package com.selvanex.hypernetwork.ads.internal.server;

import android.content.Context;
import android.os.AsyncTask;

import com.selvanex.hypernetwork.ads.AdError;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/** 获取广告数据 */
public class AdLoader {

  HadLoaderListener listener;
  Context context;

  public AdLoader(Context context, String url) {
    this.context = context;
    HADLog.d("Load data by url=" + url);
    GetData getData = new GetData();
    getData.execute(url);
  }

  private void reportError(AdError errorCode) {
    listener.onError(errorCode);
  }

  public void setOnLoadListener(HadLoaderListener listener) {
    this.listener = listener;
  }

  class GetData extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
      // Stays empty unless a 200 reply is read. readLine drops line terminators, so the lines are
      // joined with no separators between them.
      String reply = "";
      HttpURLConnection urlConnection = null;
      try {
        URL url = new URL(params[0]);
        urlConnection = (HttpURLConnection) url.openConnection();
        int code = urlConnection.getResponseCode();
        // Any other status code skips reading, so the empty reply reaches onPostExecute and is
        // reported as a network error.
        if (code == HttpURLConnection.HTTP_OK) {
          InputStream in = new BufferedInputStream(urlConnection.getInputStream());
          if (in != null) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = r.readLine()) != null) {
              reply += line;
            }
          }
          in.close();
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (UnknownHostException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
      }
      return reply;
    }

    @Override
    protected void onPostExecute(String result) {
      // Covers both a failed request and a 200 reply with an empty body, because both give an
      // empty string.
      if (result.isEmpty()) {
        reportError(AdError.NETWORK_ERROR);
        return;
      }
      // The context is passed on so the parser can store a user key returned by the server.
      AdParser parser = new AdParser(context);
      HadResponse response = parser.parse(result);
      if (response == null) {
        reportError(AdError.INTERNAL_ERROR);
      } else {
        listener.onLoad(response);
      }
      super.onPostExecute(result);
    }
  }
}
