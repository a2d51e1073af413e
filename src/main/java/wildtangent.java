/**
 * Java side of the WildTangent extension. ItemGranter hands each purchase callback to the handler
 * of the same name, which passes it on to native code; native code sets GAME_USER_ID.
 */
class wildtangent
{
	public static String GAME_USER_ID;

	public static native void OnResult(boolean result);
	public static native void onConfirmPurchase();
	public static native void onCancelPurchase();
	public static native void onInvalidRequest();
}
