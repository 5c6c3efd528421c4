/* WebView features the app uses; each is supported when the provider lists it. */
package compat;

import java.util.Arrays;

public enum FeatureSupport {
  WEB_MESSAGE_LISTENER,
  DOCUMENT_START_SCRIPT;

  public boolean isSupported() {
    return Arrays.asList(ProviderHolder.factory.getSupportedFeatures()).contains(name());
  }
}
