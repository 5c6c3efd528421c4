/* Hands each call the WebView provider makes on a boundary interface to the adapter's method of the same name. */
package util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BoundaryListener implements InvocationHandler {
  public final Object adapter;

  public BoundaryListener(Object adapter) {
    this.adapter = adapter;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    try {
      return adapter.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(adapter, args);
    } catch (InvocationTargetException thrown) {
      throw thrown.getCause();
    }
  }
}
