/* The type of CallbackHolder's current listener. */
package common;

public interface CallbackListener {}
