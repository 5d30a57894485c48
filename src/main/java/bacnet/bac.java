/*
 * Maps property and object-type names to integer codes, mostly drawn from bac_def constants. A
 * prop is turned into its code with getEnum, while a code is turned back into a type with getType,
 * which falls back to UNKNOWN when nothing matches.
 */
package bacnet;

public class bac {

	// Subclause 12.1 properties, numbered as in bac_def
	public static enum prop {

		COV_INCREMENT( bac_def.COV_INCREMENT ),
		DESCRIPTION( bac_def.DESCRIPTION ),
		HIGH_LIMIT( bac_def.HIGH_LIMIT ),
		LOW_LIMIT( bac_def.LOW_LIMIT ),
		MAX_PRES_VALUE( bac_def.MAX_PRES_VALUE ),
		MIN_PRES_VALUE( bac_def.MIN_PRES_VALUE ),
		OBJECT_IDENTIFIER( bac_def.OBJECT_IDENTIFIER ),
		OBJECT_NAME( bac_def.OBJECT_NAME ),
		OBJECT_TYPE( bac_def.OBJECT_TYPE ),
		OUT_OF_SERVICE( bac_def.OUT_OF_SERVICE ),
		PRESENT_VALUE( bac_def.PRESENT_VALUE ),
		RELIABILITY( bac_def.RELIABILITY ),
		RELINQUISH_DEFAULT( bac_def.RELINQUISH_DEFAULT ),
		STATUS_FLAGS( bac_def.STATUS_FLAGS ),
		UNITSX( bac_def.UNITSX );

		private int enum_val = 0;

		prop( int val ) {
			enum_val = val;
		}

		public int getEnum( ) {
			return enum_val;
		}
	}

	// Object types as read from OBJECT_TYPE; the integer value types follow bac_def.obj_type
	public static enum type {

		UNKNOWN( -1 ),
		ANALOG_INPUT( bac_def.ANALOG_INPUT ),
		ANALOG_OUTPUT( bac_def.ANALOG_OUTPUT ),
		ANALOG_VALUE( bac_def.ANALOG_VALUE ),
		BINARY_INPUT( bac_def.BINARY_INPUT ),
		BINARY_OUTPUT( bac_def.BINARY_OUTPUT ),
		BINARY_VALUE( bac_def.BINARY_VALUE ),
		/**
		 * These four codes are literals rather than bac_def constants, so getType matches them by
		 * these exact numbers.
		 */
		INT_VALUE_RO( 18 ),
		INT_VALUE_RW( 19 ),
		UINT_VALUE_RO( 20 ),
		UINT_VALUE_RW( 21 );

		private int enum_val = 0;

		type( int val ) {
			enum_val = val;
		}

		/**
		 * Scans values() in declaration order and returns the first constant whose code equals
		 * val, so a code such as 99 that no constant carries yields UNKNOWN, and -1 also maps to
		 * UNKNOWN.
		 */
		public static type getType( int val ) {
			for( type t : type.values( ) )
				if( t.enum_val == val )
					return t;

			return UNKNOWN;
		}
	}
}
