package bacnet;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class bac_test {

	@Test
	void typeNumbersAndUnknownFallback( ) {
		assertEquals( bac.type.BINARY_VALUE, bac.type.getType( bac_def.BINARY_VALUE ) );
		assertEquals( bac.type.UINT_VALUE_RW, bac.type.getType( 21 ) );
		// a number it doesn't know is no null, which the applet's switch would throw on
		assertEquals( bac.type.UNKNOWN, bac.type.getType( 8 ) );
		assertEquals( bac_def.PRESENT_VALUE, bac.prop.PRESENT_VALUE.getEnum( ) );
		// The two config numbers must differ, or one lookup would answer for the other.
		assertNotEquals( bac_def.BAC_MOD_DEV_FILENAME, bac_def.BAC_MOD_DEV_INSTANCE );
	}
}
