/*
 * Checks that ItemGranter reads the user id from wildtangent.GAME_USER_ID and passes each of the
 * three purchase callbacks to the native method of the same name. It also checks that granting
 * "gold" with a null first argument returns null and logs OnResult 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lornevo.bonvoyagehiddenobject.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemGranterTest
{
	@Test
	public void wildTangent()
	{
		ItemGranter granter = new ItemGranter(Engine.start(), "test");
		// Set directly here, as native code would set it.
		wildtangent.GAME_USER_ID = "player";
		assertEquals("player", granter.getUserId_2());
		granter.onConfirmPurchase();
		granter.onCancelPurchase();
		granter.onInvalidRequest();
		// Besides returning null, this is expected to log a false OnResult.
		assertEquals(null, granter.grantItem(null, "gold"));
		assertTrue(Engine.log().containsAll(Arrays.asList("wildtangent.onConfirmPurchase",
				"wildtangent.onCancelPurchase", "wildtangent.onInvalidRequest", "wildtangent.OnResult 0")));
	}
}
