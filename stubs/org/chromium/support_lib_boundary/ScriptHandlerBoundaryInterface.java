/* Stand-in for the WebView provider's support-library handle of a document-start script. */
package org.chromium.support_lib_boundary;

public interface ScriptHandlerBoundaryInterface {
  void remove();
}
