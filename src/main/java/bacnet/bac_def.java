/*
 * Holds BACnet lookup constants as static finals with no methods or state: property numbers, a
 * separate block of codes from 0xFF00, object type codes with a name table, and engineering unit
 * tables. In the unit tables, unit_desc maps each group in unit_group to a run of indexes, and
 * unit and unitStr are parallel 105-entry arrays, so one index gives both the long and the short
 * unit name. The int unit constants at the end are indexes into those two arrays.
 */
package bacnet;

public class bac_def 
{ 
	//***************************************************************************************
	// Subclause 12.1 Properties of Objects of Types ANALOG INPUT, ANALOG OUTPUT, ANALOG VALUE
	//***************************************************************************************
	public static final int COV_INCREMENT			= 22;
	/**
	 * Values rise but have gaps, so they are numbers to compare against and cannot serve as
	 * indexes into any array here.
	 */
	public static final int DESCRIPTION 			= 28;	
	public static final int HIGH_LIMIT 				= 45;
	public static final int LOW_LIMIT 				= 59;
	public static final int MAX_PRES_VALUE 			= 65;
	public static final int MIN_PRES_VALUE 			= 69;
	public static final int OBJECT_IDENTIFIER 		= 75;
	public static final int OBJECT_NAME 			= 77;
	public static final int OBJECT_TYPE 			= 79;
	public static final int OUT_OF_SERVICE 			= 81;
	public static final int PRESENT_VALUE 			= 85;
	public static final int RELIABILITY 			= 103;
	public static final int RELINQUISH_DEFAULT 		= 104;
	public static final int STATUS_FLAGS 			= 111;
	public static final int UNITSX 					= 117;
	
	/**
	 * Starting at 0xFF00 (65280), these nine codes run without gaps to 0xFF08 and stay far above
	 * the highest property number above (117), so none of them can equal one of those.
	 */
	public static final int BAC_OBJ_QTY				= 0xFF00;
	public static final int BAC_SYS_NAME			= 0xFF01;
	public static final int BAC_DEV_INSTANCE		= 0xFF02;
	public static final int BAC_UDP_PORT			= 0xFF03;
	public static final int BAC_BBMD_IP				= 0xFF04;	
	public static final int BAC_TTL					= 0xFF05;
	public static final int BAC_OBJ_INDEX			= 0xFF06;
	public static final int BAC_MOD_DEV_FILENAME	= 0xFF07;
	public static final int BAC_MOD_DEV_INSTANCE	= 0xFF08;

	/**
	 * Each type code equals its index in obj_type, so obj_type[BINARY_INPUT] is "BINARY INPUT".
	 */
	public static final int ANALOG_INPUT 			= 0;		// Represents a procedure for accessing an input
	public static final int ANALOG_OUTPUT 			= 1;		// Represents prioritized control of an analog physical output object
	public static final int ANALOG_VALUE 			= 2;		// Represents an analog control value that resides in a device
	public static final int BINARY_INPUT 			= 3;		// Represents a hardware binary physical input
	public static final int BINARY_OUTPUT 			= 4;		// Represents a physical binary output
	public static final int BINARY_VALUE 			= 5;		// Represents a binary control value that resides in a device
	
	/**
	 * Holds 18 names (indexes 0 to 17), though only six have constants here. An index outside that
	 * range throws ArrayIndexOutOfBoundsException, so a code from elsewhere must be range-checked
	 * first.
	 */
	public static final String[] obj_type = {
			"ANALOG INPUT",  	 "ANALOG OUTPUT", 	"ANALOG VALUE", 	"BINARY INPUT",
			"BINARY OUTPUT", 	"BINARY VALUE", 	"CALENDAR", 	"COMMAND",
			"DEVICE",			"EVENT ENROLLMENT",	"FILE 0",		"GROUP",
			"LOOP",				"MULTI STATE INPUT","MULTI STATE OUTPUT","NOTIFICATION CLASS",
			"PROGRAM",			"SCHEDULE"
	};

	//********************************
	// Subclause 21. Enumerated Values
	// ENGINEERING UNITS
	//********************************
	
	// Each entry: {first index into unit[], number of units in the group}
	public static final int[][] unit_desc =
	{
		{0,2},	     // ... Area
		{2,14},  	 // ... Electrical
		{16,7},	     // ... Energy
		{23,2},	     // ... Enthalpy
		{25,3},	     // ... Frequency
		{28,2},	     // ... Humidity
		{30,4},	     // ... Length
		{34,5},	     // ... Light
		{39,3},	     // ... Mass
		{42,5},	     // ... Mass Flow
		{47,6},	     // ... Power
		{53,9},	     // ... Pressure
		{62,5},	     // ... Temperature
		{67,7},	     // ... Time
		{74,5},	     // ... Velocity
		{79,5},	     // ... Volume
		{84,6},	     // ... Volumetric Flow
		{90,15},	 //	... Others
	};	                                                        

	/**
	 * Runs parallel to unit_desc: group g is named unit_group[g] and covers unit[unit_desc[g][0]]
	 * through unit[unit_desc[g][0] + unit_desc[g][1] - 1]. For example, g = 12 is Temperature with
	 * {62,5}, which gives indexes 62 to 66, DEGREES_CELSIUS through DEGREE_DAYS_FAHRENHEIT.
	 */
	public static final String[] unit_group =
	{
		"Area",			  "Electrical",    "Energy",       "Enthalpy",       "Frequency",
		"Humidity",       "Length",        "Light",        "Mass",           "Mass Flow",
		"Power",          "Pressure",      "Temperature",  "Time",           "Velocity",
		"Volume",         "Volumetric Flow","Others"
	};

	/**
	 * The groups in unit_desc tile this array with no gaps, each start being the previous start
	 * plus its count (0+2=2, 2+14=16, ...), ending at 90+15 = 105. Inserting a unit means shifting
	 * every later start in unit_desc, adding the matching label in unitStr and renumbering the
	 * index constants below.
	 */
	public static final String[] unit =
	{
		"SQUARE_METERS",
		"SQUARE_FEET",
		"MILLIAMPERES",
		"AMPERES",
		"OHMS",
		"VOLTS",
		"KILOVOLTS",
		"MEGAVOLTS",
		"VOLT_AMPERES",
		"KILOVOLT_AMPERES",
		"MEGAVOLT_AMPERES",
		"VOLT_AMPERES_REACTIVE",
		"KILOVOLT_AMPERES_REACTIVE",
		"MEGAVOLT_AMPERES_REACTIVE",
		"DEGREES_PHASE",
		"POWER_FACTOR",
		"JOULES",
		"KILOJOULES",
		"WATT_HOURS",
		"KILOWATT_HOURS",
		"BTU",
		"THERM",
		"TON_HOR",
		"JOULES_PER_KILOGRAM_DRY_AIR",
		"BTU_PER_POUND_DRY_AIR",
		"CYCLES_PER_HOUR",
		"CYCLES_PER_MINUTE",
		"HERTZ",
		"GRAMS_OF_WATER_PER_KILOGRAM_DRY_AIR",
		"PERCENT_RELATIVE_HUMIDITY",
		"MILLIMETER",
		"METERS",
		"INCH",
		"FEET",
		"WATTS_PER_SQUARE_FOOT",
		"WATTS_PER_SQUARE_METER",
		"LUMEN",
		"LUX",
		"FOOT_CANDLES",
		"KILOGRAMS",
		"POUNDS_MASS",
		"TONS",
		"KILOGRAMS_PER_SECOND",
		"KILOGRAMS_PER_MINUTE",
		"KILOGRAMS_PER_HOUR",
		"POUNDS_MASS_PER_MINUTE",
		"POUNDS_MASS_PER_HOUR",
		"WATTS",
		"KILOWATTS",
		"MEGAWATTS",
		"BTU_PER_HOUR",
		"HORSEPOWER",
		"TONS_REFRIGERATIONS",
		"PASCALS",
		"KILOPASCAL",
		"BAR",
		"POUNDS_FORCE_PER_SQUARE_INCH",
		"CENTIMETERS_OF_WATER",
		"INCHES_OF_WATER",
		"MILLIMETERS_OF_MERCURY",
		"CENTIMETERS_OF_MERCURY",
		"INCHES_OF_MERCURY",
		"DEGREES_CELSIUS",
		"DEGREES_KELVIN",
		"DEGREES_FAHRENHEIT",
		"DEGREE_DAYS_CELSIUS",
		"DEGREE_DAYS_FAHRENHEIT",
		"YEAR",
		"MONTH",
		"WEEK",
		"DAY",
		"HOUR",
		"MINUTE",
		"SECOND",
		"METERS_PER_SECOND",
		"KILOMETERS_PER_HOUR",
		"FEET_PER_SECOND",
		"FEET_PER_MINUTE",
		"MILES_PER_HOUR",
		"CUBIC_FEET",
		"CUBIC_METERS",
		"IMPERIAL_GALLONS",
		"LITERS",
		"US_GALLONS",
		"CUBIC_FEET_PER_MINUTE",
		"CUBIC_METERS_PER_SECOND",
		"IMPERIAL_GALLONS_PER_MINUTE",
		"LITERS_PER_SECOND",
		"LITERS_PER_MINUTE",
		"US_GALLONS_PER_MINUTE",
		"DEGREES_ANGULAR",
		"DEGREES_CELSIUS_PER_HOUR",
		"DEGREES_CELSIUS_PER_MINUTE",
		"DEGREES_FAHRENHEIT_PER_HOUR",
		"DEGREES_FAHRENHEIT_PER_MINUTE",
		"NO_UNITS",
		"PARTS_PER_MILLION",
		"PARTS_PER_BILLION",
		"PERCENT",
		"PERCENT_PER_SECOND",
		"PER_MINUTE",
		"PER_SECOND",
		"PSI_PER_DEGREE_FAHRENHEIT",
		"RADIANS",
		"REVOLUTIONS_PER_MINUTE",
	};

	/**
	 * Each label abbreviates the unit entry at the same index, so both arrays must keep the same
	 * order and length. For example, index 62 gives "DegC" beside DEGREES_CELSIUS.
	 */
	public static final String[] unitStr =
	{
		"SqM", "SqFt", "mA", "A", "Ohms", "V", "KV", "MV", "VA", "KVA", "MVA", "VAR", "KVAR", "MVAR", "Deg Ph",
		"PF", "J", "KJ", "WH", "KWH", "BTU", "THERM", "T_HOR", "J/KgDA", "BTU/LbDA", "CPH", "CPM",
		"Hz", "gW/KgDA", "%RH", "mm", "m", "in", "ft",	"W/SqF", "W/SqM", "LUMEN", "LUX", "FtCdl",
		"Kg", "Lbm", "TONS", "Kg/sec", "Kg/min", "Kg/hr", "Lbm/min", "Lbm/hr", "W", "KW", "MW", "BTU/hr",
		"HP", "Tons R", "Ps", "KPs", "BAR", "Lb/SqIn", "cmH2O", "inH2O", "mmHg", "cmHg", "inHg", "DegC",
		"DegK", "DegF", "DegDC", "DegDF", "yr", "mo", "wk", "d", "hr", "min", "sec", "M/sec", "KM/hr",
		"Ft/sec", "Ft/min", "MPH", "CuFt", "CuM", "IMGal", "L", "USGal", "CuFt/min", "CuM/sec", "IMGal/min",
		"L/sec", "L/min", "USGal/min", "Deg", "DegC/hr", "DegC/min", "DegF/hr", "DegF/min", "NO_UNITS", "ppm",
		"ppb", "%", "%/sec", "/min", "/sec", "PSI/DegF", "RAD", "RPM"
	};

	/**
	 * These are indexes into unit and unitStr, not separate codes: unitStr[VOLTS] is "V".
	 */
	public static final int MILLIAMPERES 	=	2;
	public static final int AMPERES 		=	3;
	public static final int VOLTS 			=	5;
	
	/**
	 * 62 and 64 give DEGREES_CELSIUS and DEGREES_FAHRENHEIT, with DEGREES_KELVIN at 63 between
	 * them.
	 */
	public static final int DEGREES_CELCIUS	=	62;
	public static final int DEGREES_FARENHEIT	=	64;

	/**
	 * 95 is the sixth entry of the Others group (90 + 5) and gives "NO_UNITS" in both arrays.
	 */
	public static final int NO_UNITS		=	95;
	
};
