/*
 * Turns a page's download into a DownloadManager request: only http(s) URLs, with the MIME type,
 * user agent, the site's cookies, a completion notification and a guessed file name. Below API 29
 * without storage permission the request is kept while the permission is asked for.
 */
package app.web;

import android.Manifest;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import cn.obvinex.app.MainActivity;
import cn.obvinex.app.R;

import util.UrlRules;

public final class DownloadListener implements android.webkit.DownloadListener {
  public final MainActivity activity;

  public DownloadListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDownloadStart(
      String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    Uri uri = Uri.parse(url);
    if (!UrlRules.isWebUri(uri)) {
      activity.showToast(R.string.download_unavailable);
      return;
    }
    DownloadManager.Request request =
        new DownloadManager.Request(uri)
            .setMimeType(mimeType)
            .addRequestHeader("User-Agent", userAgent)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    String cookies = CookieManager.getInstance().getCookie(url);
    if (cookies != null) request.addRequestHeader("Cookie", cookies);
    DownloadRequest download =
        new DownloadRequest(request, URLUtil.guessFileName(url, contentDisposition, mimeType));
    if (Build.VERSION.SDK_INT < 29
        && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      activity.pendingDownload = download;
      activity.permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    } else {
      activity.startDownload(download);
    }
  }
}
