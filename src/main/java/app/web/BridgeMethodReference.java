/*
 * The Kotlin function reference to MainActivity.handleBridgeMessage that the message bridge calls
 * with each parsed message.
 */
package app.web;

import cn.obvinex.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import org.json.JSONObject;

public final class BridgeMethodReference extends FunctionReferenceImpl implements Function1 {
  public BridgeMethodReference(int arity, Object receiver, Class owner, String name, String signature) {
    super(arity, receiver, owner, name, signature, 0);
  }

  @Override
  public Object invoke(Object message) {
    ((MainActivity) receiver).handleBridgeMessage((JSONObject) message);
    return Unit.INSTANCE;
  }
}
