/*
 * Stand-in for the WebView provider's file-chooser result parsing, which Robolectric's host lacks
 * (FileChooserParams.parseResult asks the provider). A Robolectric shadow, named in
 * robolectric.properties: an OK result gives the chosen URIs (the clip's, else the data URI), any
 * other result or no URI gives null.
 */
package org.chromium.support_lib_glue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class StandInFileChooserParams {
  @Implementation
  protected static Uri[] parseResult(int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK || data == null) return null;
    ClipData clip = data.getClipData();
    if (clip != null && clip.getItemCount() > 0) {
      Uri[] uris = new Uri[clip.getItemCount()];
      for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
      return uris;
    }
    return data.getData() == null ? null : new Uri[] {data.getData()};
  }
}
