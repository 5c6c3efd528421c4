/*
 * Checks how the activity turns a WebView download into a DownloadManager request. Each test
 * starts an activity and takes the DownloadListener the activity set on its WebView. It calls that
 * listener directly, as the WebView would. Robolectric's download-manager shadow then records any
 * enqueued request, and ShadowToast holds the last message shown. The tests cover an ordinary web
 * download, a non-web URL, an enqueue that fails, and the answer to the permission request for a
 * download kept in pendingDownload.
 */
package cn.obvinex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import app.web.DownloadRequest;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Page downloads, handed by the WebView's DownloadListener to DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
  private static final String FILE = "https://example.org/files/report";
  private final MainActivity activity = Pages.start();
  private final ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
  /**
   * Read from the shadow's "downloadListener" field, so the tests drive the very object the
   * activity registered rather than a copy of its logic.
   */
  private final DownloadListener listener = ReflectionHelpers.getField(shadowOf(activity.webView), "downloadListener");

  private void download(String url) {
    // The user agent, a Content-Disposition naming "q.pdf", the MIME type and a length of 10 are
    // the same for every call, and the first test expects the agent, name and type to reach the
    // request.
    listener.onDownloadStart(url, "TestAgent", "attachment; filename=\"q.pdf\"", "application/pdf", 10);
  }

  private String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void pageDownloadIsEnqueuedIntoDownloads() {
    // The cookie is set for the exact download URL so the request can be checked for a matching
    // Cookie header.
    CookieManager.getInstance().setCookie(FILE, "sid=1");
    download(FILE);
    assertEquals(1, downloads.getRequestCount());
    ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
    assertEquals(FILE, request.getUri().toString());
    // The destination is the public Downloads folder joined with the name taken from the
    // Content-Disposition header, compared as paths.
    assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "q.pdf").toURI().getPath(),
        request.getDestination().getPath());
    assertEquals("application/pdf", request.getMimeType());
    assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
    // List equality makes the order part of the check: first the agent passed to onDownloadStart,
    // then the cookie read from CookieManager.
    assertEquals(List.of(Pair.create("User-Agent", "TestAgent"), Pair.create("Cookie", "sid=1")), request.getRequestHeaders());
    assertEquals(activity.getString(R.string.download_queued), toast());
  }

  @Test
  public void nonWebUrlOrFailedEnqueueIsUnavailable() throws Exception {
    // A data: URL is not a web URL, so nothing is enqueued and the unavailable message shows
    // instead.
    download("data:text/plain,hi");
    assertEquals(activity.getString(R.string.download_unavailable), toast());
    assertEquals(0, downloads.getRequestCount());

    // Replacing the Downloads folder with a plain file leaves no usable destination folder, and
    // the test expects this to give the same message with no request recorded.
    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    folder.delete();
    assertTrue(folder.createNewFile());
    // Clearing toasts here means the next assertion can only pass if the second download shows its
    // own message.
    ShadowToast.reset();
    download(FILE);
    assertEquals(activity.getString(R.string.download_unavailable), toast());
    assertEquals(0, downloads.getRequestCount());
  }

  @Test
  public void permissionAnswerStartsOrDropsKeptDownload() {
    String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // pendingDownload is set directly, as if a download were waiting for permission. Request code
    // 1 reaches the second launcher the activity registered, because the ComponentActivity stub
    // numbers launchers from 0 in registration order.
    activity.pendingDownload = new DownloadRequest(new DownloadManager.Request(android.net.Uri.parse(FILE)), "a.pdf");
    activity.onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(1, downloads.getRequestCount());
    assertEquals(activity.getString(R.string.download_queued), toast());
    assertNull(activity.pendingDownload);

    activity.pendingDownload = new DownloadRequest(new DownloadManager.Request(android.net.Uri.parse(FILE)), "b.pdf");
    // A denial enqueues nothing, so the count stays at the 1 from the granted half. It shows the
    // unavailable message and still clears the kept download.
    activity.onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(1, downloads.getRequestCount());
    assertEquals(activity.getString(R.string.download_unavailable), toast());
    assertNull(activity.pendingDownload);
  }
}
