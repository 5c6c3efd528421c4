/* The WebView provider's factory, looked up once. */
package compat;

public final class ProviderHolder {
  public static final ProviderFactory factory = new ProviderFactory();
}
