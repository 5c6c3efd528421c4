/* A download waiting to be enqueued: the request and the file name it is saved under. */
package app.web;

import android.app.DownloadManager;

public final class DownloadRequest {
  public final DownloadManager.Request baseRequest;
  public final String fileName;

  public DownloadRequest(DownloadManager.Request baseRequest, String fileName) {
    this.baseRequest = baseRequest;
    this.fileName = fileName;
  }
}
