/*
 * Gathers the program's shared integer codes in one place: limits for analog calibration, codes
 * for unit kinds, channel types, data formats, LED states, errors, switch positions and serial
 * settings, and a Modbus register map. Every member is a public static final int set to a literal,
 * so each is a compile-time constant that Java copies into the code that uses it, and changing a
 * value means recompiling those users too. The register map groups addresses into numbered bands
 * (1, 101, 201, 301–331, 401–406, 500–508, 600–614, 700–721, 800–881). Several small code sets
 * share their values with the notes on the registers that hold them.
 */
package dravirio;

/**
 * Holds only constants, with no state and no methods, so nothing here is computed at run time.
 */
public class bas_def { 

	//----------------------------------------------------------------------------------------------------------------------
	// +   Constants
	//----------------------------------------------------------------------------------------------------------------------
	public static final int CONFIG_ADDRESS 	= 255;

//------------------------------------------------------------------------------------------------------------
// Analog Calibration (I/O Channel Eeprom values)
//------------------------------------------------------------------------------------------------------------
	// set passive 0-5V, 0-10V, or 0-20mA s.f. calibration limits
	public static final int DACVAL_LO = 200;		// Raw analog output limits
	public static final int DACVAL_HI = 4000;		// limits for centering adjustment. (volts)
	/**
	 * The milliamp upper limit is 200 below the volt limit, so the raw output window is 200 to
	 * 3800 for current and 200 to 4000 for volts.
	 */
	public static final int DACVAL_HI_MA = 3800;	// limits for centering adjustment. (milliamp)

	/**
	 * The raw input window is 50 to 1000, which is 950 counts wide, and its top sits below
	 * THM_MAX_ADC of 1023.
	 */
	public static final int ADCVAL_LO = 50;			// Raw analog input limits
	public static final int ADCVAL_HI = 1000;		// limits for centering adjustment. (volts)

	/**
	 * THM_DEF_ADC of 1000 lies inside the THM_MIN_ADC to THM_MAX_ADC span of 10 to 1023, so the
	 * default reading would pass a range check against those two limits.
	 */
	public static final int THM_DEF_SPT = 6700;
	public static final int THM_MAX_ADC = 1023;
	public static final int THM_MIN_ADC = 10;
	public static final int THM_DEF_ADC = 1000;
	
	/**
	 * Unit kinds are numbered 0 to 4 with UNIT_UNKNOWN last, so any code at or above 4 matches
	 * none of the named kinds.
	 */
	public static final int UNIT_MODBUS  = 0;
	public static final int UNIT_BAS_TYPE1 = 1;
	public static final int UNIT_VIRTUAL = 2;
	public static final int UNIT_MODBUS_CSV = 3;
	public static final int UNIT_UNKNOWN = 4;
	
	/**
	 * These two values match the 0: none, 1: dhcp note on REG_SYS_BOOT_PROTOCOL at 808.
	 */
	public static final int BOOT_PROTOCOL_NONE 		= 0;
	public static final int BOOT_PROTOCOL_DHCP 		= 1;

	/**
	 * BAS_CHN_QTY and MAX_UNIT_QTY are both 8 while ANA_CHN_QTY is 6, so arrays sized by them take
	 * indices 0 to 7 and 0 to 5.
	 */
	public static final int BAS_CHN_QTY		= 8;
	public static final int ANA_CHN_QTY		= 6;
	public static final int MAX_UNIT_QTY	= 8;
	
	//----------------------------------------------------------------------------------------------------------------------
	// Channel types
	//----------------------------------------------------------------------------------------------------------------------

	public static final int INPUT_RAW		= 0;
	/**
	 * Input types run from 0 to 12 with no gaps: five analog ranges at 1 to 5, two thermistor
	 * curves at 6 and 7, then resistance, pulse and three MCD kinds at 8 to 12.
	 */
	public static final int INPUT_5A		= 1;
	public static final int INPUT_5D		= 2;
	public static final int INPUT_10A		= 3;
	public static final int INPUT_10D		= 4;
	public static final int INPUT_20MA		= 5;
	public static final int INPUT_THM_10KT2	= 6;
	public static final int INPUT_THM_10KT3	= 7;
	public static final int INPUT_RES		= 8;
	public static final int INPUT_PULSE		= 9;
	public static final int INPUT_MCD_BIN	= 10;
	public static final int INPUT_MCD_IREG	= 11;
	public static final int INPUT_MCD_HREG	= 12;

	/**
	 * Output types carry on the same numbering at 13 to 21, so one int can hold any channel type,
	 * and a value below OUTPUT_RAW always names an input; a new input code after 12 would collide
	 * with OUTPUT_RAW unless the outputs were renumbered.
	 */
	public static final int OUTPUT_RAW		= 13;
	public static final int OUTPUT_5A		= 14;
	public static final int OUTPUT_5D		= 15;
	public static final int OUTPUT_10A		= 16;
	public static final int OUTPUT_10D		= 17;
	public static final int OUTPUT_20MA		= 18;
	public static final int OUTPUT_RLY		= 19;
	public static final int OUTPUT_MCD_BIN	= 20;
	public static final int OUTPUT_MCD_HREG	= 21;

	/**
	 * Byte order and word format are each numbered from 0, with two endian codes and three
	 * formats.
	 */
	public static final int ENDIAN_LITTLE	= 0;
	public static final int ENDIAN_BIG		= 1;

	public static final int FMT_UNSIGNED		= 0;
	public static final int FMT_SIGNED		= 1;
	public static final int FMT_FLOAT			= 2;
	
	/**
	 * LED codes begin at 1, so a zero value matches none of them, and off is 3 rather than 0.
	 */
	public static final int LED_RED		= 1;
	public static final int LED_GRN		= 2;
	public static final int LED_OFF		= 3;
	public static final int LED_GRN_BLINK = 4;	
	public static final int LED_RED_BLINK = 5;	


	//----------------------------------------------------------------------------------------------------------------------
	// Individual Channel Error Codes
	//----------------------------------------------------------------------------------------------------------------------
	// 0: ok, 1: output short, 2: input open, 3: sensor alarm lo, 4: sensor alarm hi, 5: range_lo, 6: range_hi, 7: overload

	public static final int CHN_OK				= 0;
	public static final int CHN_ERR_SHORT      	= 1;
	public static final int CHN_ERR_OPEN       	= 2;
	public static final int CHN_ERR_ALM_LO     	= 3;
	public static final int CHN_ERR_ALM_HI     	= 4;
	public static final int CHN_ERR_RANGE_LO   	= 5;
	public static final int CHN_ERR_RANGE_HI   	= 6;
	/**
	 * CHN_ERR_OVERLOAD is the highest channel code at 7, so all eight channel codes, 0 to 7, fit
	 * in three bits.
	 */
	public static final int CHN_ERR_OVERLOAD   	= 7;

	//----------------------------------------------------------------------------------------------------------------------
	// Main Plant Error Codes
	//----------------------------------------------------------------------------------------------------------------------
	public static final int SYS_OK				= 0;
	/**
	 * System codes use 0 for OK just as the channel codes do, so a zero means no fault in either
	 * set.
	 */
	public static final int SYS_ERR_CONFIG		= 1;		// configuration error
	public static final int SYS_ERR_CAL			= 2;		// calibration error

	//------------------------------------------------
	// Hand Off Auto Switch position
	//------------------------------------------------
	public static final int HOA_AUTO 	= 0;
	/**
	 * With AUTO as 0, a zeroed switch setting reads as automatic.
	 */
	public static final int HOA_OFF 	= 1;
	public static final int HOA_HAND 	= 2;

	//----------------------------------------------------
	//   RS232/485 Baudrate
	//----------------------------------------------------
	public static final int B_2400		= 0;
	/**
	 * Baud codes are indices from 0 to 6, not rates: B_9600 stores 2, so a stored value of 2
	 * stands for 9600 baud, and a stored code never equals the rate itself.
	 */
	public static final int B_4800 		= 1;
	public static final int B_9600		= 2;
	public static final int B_19200		= 3;
	public static final int B_38400		= 4;
	public static final int B_57600		= 5;
	public static final int B_115200	= 6;

	//----------------------------------------------------
	//   RS232/485 Parity
	//----------------------------------------------------
	public static final int P_NONE		= 0;
	/**
	 * Parity codes run 0 to 2, with no parity as 0.
	 */
	public static final int P_EVEN		= 1;
	public static final int P_ODD		= 2;

	// Run Modes
	public static final int MODE_ONLINE		= 0;
	/**
	 * These two run modes match the ONLINE, OFFLINE note on REG_SYS_OFFLINE at 801, with online as
	 * 0.
	 */
	public static final int MODE_OFFINE		= 1;

	// Call Back Functions.
	public static final int FCN_ADD			= 0;
	/**
	 * Function codes 0 to 4 follow the same order, Add, Delete, Up, Down, Commit, as the note on
	 * REG_SYS_FCN at 802.
	 */
	public static final int FCN_DELETE		= 1;
	public static final int FCN_UP 			= 2;
	public static final int FCN_DN 			= 3;
	public static final int FCN_COMMIT		= 4;

	//----------------------------------------------------
	// Display Modes
	//----------------------------------------------------
	public static final int MODE_16		= 0;
	public static final int MODE_STR	= 1;

	
	/**
	 * These four codes are distinct four-digit values that are not in sequence, unlike the small
	 * zero-based codes elsewhere, and none of them equals any other constant in this class.
	 */
	public static final int RESET_MASTER 	= 5520;
	public static final int RESET_SLAVE	 	= 7455;
	public static final int RESTART_MASTER	= 2749;
	public static final int RESTART_SLAVE	= 5785;

	//----------------------------------------------------------------------------------------------------------------------
	// +   Modbus Register Map
	//----------------------------------------------------------------------------------------------------------------------

	//----------------------------------------------------
	// I/O Registers
	//----------------------------------------------------
	public static final int REG_STATUS		= 0x0001;	// 1: status
	/**
	 * Decoding the hex: 0x0065 is 6*16+5 = 101 and 0x00C9 is 12*16+9 = 201, so status, inputs and
	 * outputs start at 1, 101 and 201.
	 */
	public static final int REG_INP  		= 0x0065;	// 101
	public static final int REG_OUT  		= 0x00C9;	// 201

	/**
	 * The raw blocks are spaced ten apart: 0x012D is 301, and adding 10 each time gives 0x0137 =
	 * 311, 0x0141 = 321 and 0x014B = 331.
	 */
	public static final int REG_INP_RAW		= 0x012D;	// 301
	public static final int REG_OUT_RAW		= 0x0137;	// 311
	public static final int REG_LED_RAW		= 0x0141;	// 321
	public static final int REG_CTL_RAW		= 0x014B;	// 331

	//----------------------------------------------------
	// Unit Registers
	//----------------------------------------------------
	public static final int REG_UNIT_STATUS	= 0x0191;
	/**
	 * REG_UNIT_STATUS at 0x0191 is 401, so the unit registers run from 401 to 406 before the jump
	 * to 500.
	 */
	public static final int REG_FIRMWARE_REV = 0x0192;	// 402
	public static final int REG_HARDWARE_TYPE = 0x0193;	// 403
	/**
	 * 0x0194 is 404; this declaration spans two lines but is one constant, and so is
	 * REG_CONFIG_DEFAULT at 0x0196 = 406.
	 */
	public static final int REG_SCAN_CONTROL
							= 0x0194;	
	public static final int REG_RESTART		= 0x0195;
	public static final int REG_CONFIG_DEFAULT	
							= 0x0196;
	/**
	 * The serial settings at 502 to 506 (baud rate, protocol, parity, timeout, gap) appear again
	 * under REG_SYS_ at 814 to 818 in the same order.
	 */
	public static final int REG_UNIT_CONFIG = 0x01F4;  	// 500
	public static final int REG_NODE_ID		= 0x01F5;	// 501
	public static final int REG_BAUDRATE	= 0x01F6;	// 502
	public static final int REG_PROTOCOL	= 0x01F7;	// 503
	public static final int REG_PARITY		= 0x01F8;	// 504
	public static final int REG_TIMEOUT		= 0x01F9;	// 505
	public static final int REG_IFGAP		= 0x01FA;	// 506
	public static final int REG_EEP_PAGE	= 0x01FB;	// 507
	public static final int REG_EEP_DATA	= 0x01FC;	// 508

	//----------------------------------------------------
	// CHANNEL_CONFIG Registers
	//----------------------------------------------------
	public static final int REG_CHN_CFG		= 0x0258;   // 600
	public static final int REG_CHN_TYPE	= 0x0259;   // 601
	public static final int REG_TEMP_FARENHEIT = 0x025a;// 602 0: dC, 1: dF

	/**
	 * 0x025b is 603, which fills the gap between the temperature units at 602 and the level pair
	 * at 604.
	 */
	public static final int REG_INP_FILTER	= 0x025b;		
	public static final int REG_INP_LEVEL_LO = 0x025c;	// 604
	public static final int REG_INP_LEVEL_HI = 0x025d;	// 605

	/**
	 * Pulse period and override value each take two adjacent addresses, with the base address
	 * first and its MSW partner at base plus one: 0x025e/0x025f is 606/607 and 0x0262/0x0263 is
	 * 610/611.
	 */
	public static final int REG_PULSE_PERIOD	= 0x025e;
	public static final int REG_PULSE_PERIOD_MSW	= 0x025f;
	public static final int REG_TEMP_OFFSET	= 0x0260;	// 608

	/**
	 * 0x0261 is 609, between the temperature offset at 608 and the override pair at 610 and 611.
	 */
	public static final int REG_INITIAL_VAL	= 0x0261;
	public static final int REG_OVERRIDE_VAL	= 0x0262;
	public static final int REG_OVERRIDE_VAL_MSW	= 0x0263;
	public static final int REG_HOA_SWITCH	= 0x0264;	// 612

	/**
	 * The alarm pair at 613 and 614 closes the channel configuration band that opens at 600.
	 */
	public static final int REG_ALARM_LO	= 0x0265;	// 613
	public static final int REG_ALARM_HI	= 0x0266;	// 614

	//----------------------------------------------------
	// Calibration Registers 700-721
	//----------------------------------------------------
	public static final int REG_CHN_CAL		= 0x02bc;   // 700
	/**
	 * The HI entries without decimal notes sit at their LO address plus one, so REG_THM_CAL_HI at
	 * 0x02be is 702.
	 */
	public static final int REG_THM_CAL_LO	= 0x02bd;   // 701
	public static final int REG_THM_CAL_HI	= 0x02be;   //
	/**
	 * Calibration limits come in LO/HI pairs on consecutive addresses: 0x02bf/0x02c0 is 703/704,
	 * and the 20V output pair is 707/708.
	 */
	public static final int REG_OUT_CAL_5V_LO	= 0x02bf;   // 703 to counteract passive attenuation
	public static final int REG_OUT_CAL_5V_HI	= 0x02c0;   //
	public static final int REG_OUT_CAL_10V_LO = 0x02c1;   // 705 to counteract passive attenuation
	public static final int REG_OUT_CAL_10V_HI = 0x02c2;   //
	public static final int REG_OUT_CAL_20V_LO = 0x02c3;   // 707 to counteract passive attenuation
	public static final int REG_OUT_CAL_20V_HI = 0x02c4;   //
	public static final int REG_INP_CAL_5V_LO = 0x02c5;   // 709 to counteract passive attenuation 
	public static final int REG_INP_CAL_5V_HI = 0x02c6;   // 710
	public static final int REG_INP_CAL_10V_LO = 0x02c7;   // 711 to counteract passive attenuation 
	public static final int REG_INP_CAL_10V_HI = 0x02c8;   // 712
	public static final int REG_INP_CAL_20V_LO = 0x02c9;   // 713
	public static final int REG_INP_CAL_20V_HI = 0x02cA;   // 714 
	public static final int REG_OUT_CAL_MA_LO = 0x02cB;   // 715
	public static final int REG_OUT_CAL_MA_HI = 0x02cC;   // 716  
	public static final int REG_INP_CAL_MA_LO = 0x02cD;   // 717 
	public static final int REG_INP_CAL_MA_HI = 0x02cE;   // 718 
	/**
	 * The thermistor input pair at 719 and 720 is the last pair, which leaves 721 for the
	 * checksum.
	 */
	public static final int REG_INP_CAL_THM_LO = 0x02cF;   // 719 
	public static final int REG_INP_CAL_THM_HI = 0x02D0;   // 720 
	/**
	 * 0x2D1 leaves out the leading zero but equals 0x02D1, which is 721.
	 */
	public static final int REG_CAL_CHECKSUM = 0x2D1;   // 721

	//----------------------------------------------------
	// SYS_CONFIG  - Registers 800-826
	//----------------------------------------------------
	public static final int REG_SYS_CFG				= 0x0320;	// 800
	public static final int REG_SYS_OFFLINE			= 0x0321;	// 801 ONLINE, OFFLINE
	public static final int REG_SYS_FCN				= 0x0322;	// 802 - Add, Delete, Up, Down, Commit
	public static final int REG_SYS_NAME			= 0x0323;	// 803
	public static final int REG_SYS_BAC_INSTANCE    = 0x0324;	// 804
	public static final int REG_SYS_BAC_UDP_PORT    = 0x0325;	// 805
	public static final int REG_SYS_BAC_BBMD_IP     = 0x0326;	// 806
	public static final int REG_SYS_BAC_TTL         = 0x0327;	// 807
	public static final int REG_SYS_BOOT_PROTOCOL   = 0x0328;	// 808 0: none, 1: dhcp. 
	public static final int REG_SYS_IPADDR			= 0x0329;	// 809
	public static final int REG_SYS_NETMASK			= 0x032a;	// 810
	public static final int REG_SYS_GATEWAY			= 0x032b;	// 811
	public static final int REG_SYS_DNS1			= 0x032c;	// 812
	public static final int REG_SYS_DNS2			= 0x032d;	// 813
	public static final int REG_SYS_BAUDRATE		= 0x032e;	// 814
	public static final int REG_SYS_PROTOCOL		= 0x032f;	// 815
	public static final int REG_SYS_PARITY			= 0x0330;	// 816
	public static final int REG_SYS_TIMEOUT			= 0x0331;	// 817
	public static final int REG_SYS_IFGAP			= 0x0332;	// 818
	public static final int REG_SYS_POLL_BAS		= 0x0333;	// 819
	public static final int REG_SYS_POLL_MCD		= 0x0334;	// 820
	public static final int REG_SYS_POLL_OFFLINE	= 0x0335;	// 821
	public static final int REG_SYS_READ_DELAY		= 0x0336;	// 822
	public static final int REG_SYS_READ_MAX		= 0x0337;	// 823
	public static final int REG_SYS_BAC_IP_NETWORK	= 0x0338;	// 824
	public static final int REG_SYS_BAC_MSTP_NETWORK = 0x0339;	// 825
	public static final int REG_SYS_MOD_ADDR		= 0x033a;	// 826

	//----------------------------------------------------
	// UNIT_CONFIG  Registers
	//----------------------------------------------------
	public static final int TEMPLATE_QTY			= 0x033b;	// 827
	/**
	 * The template registers follow REG_SYS_MOD_ADDR at 826 with no gap, taking 827 to 830 ahead
	 * of the unit entries.
	 */
	public static final int TEMPLATE_INDEX			= 0x033c;	// 828
	public static final int TEMPLATE_FILE_NAME		= 0x033d;	// 829
	public static final int TEMPLATE_FILE_TYPE		= 0x033e;	// 830
	
	/**
	 * Unit function and parameter at 831 and 832 come before count and index at 833 and 834, and
	 * channels repeat the same function, parameter, count, index order at 845 to 848.
	 */
	public static final int REG_UNIT_FCN			= 0x033f;	// 831
	public static final int REG_UNIT_FCN_PARM		= 0x0340;	// 832
	public static final int REG_UNIT_QTY			= 0x0341;	// 833
	public static final int REG_UNIT_IDX			= 0x0342;	// 834
	public static final int REG_UNIT_NAME			= 0x0343;	// 835
	public static final int REG_UNIT_TYPE			= 0x0344;	// 836
	public static final int REG_UNIT_ADDR			= 0x0345;	// 837
	public static final int REG_UNIT_POLL_DELAY		= 0x0346;	// 838
	public static final int REG_UNIT_OFFLINE		= 0x0347;	// 839 
	public static final int REG_UNIT_INSTANCE		= 0x0348;	// 840
	public static final int REG_UNIT_MOD_TYPE		= 0x0349;	// 841
	public static final int REG_UNIT_FILENAME		= 0x034A;	// 842
	/**
	 * 0x034B and 0x034C are 843 and 844, which ends the unit band just before REG_CHN_FCN at 845.
	 */
	public static final int REG_OBJ_QTY				= 0x034B;  
	public static final int REG_UNIT_READ_MAX		= 0x034C;  

	//----------------------------------------------------
	// CHANNEL Registers
	//----------------------------------------------------
	public static final int REG_CHN_FCN				= 0x034D;  //  845
	public static final int REG_CHN_FCN_PARM		= 0x034E;  //  846
	public static final int REG_CHN_QTY				= 0x034F;  //  847
	public static final int REG_CHN_IDX				= 0x0350;  //  848
	public static final int REG_CHN_NAME 			= 0x0351;	// 849
	/**
	 * The decimal notes stop here until 866; counting on from REG_CHN_NAME at 849 gives 850 for
	 * 0x0352, up to 865 for 0x0361.
	 */
	public static final int REG_CHN_BAS_TYPE		= 0x0352;
	public static final int REG_CHN_TEMP_UNITS		= 0x0353;
	public static final int REG_CHN_INSTANCE		= 0x0354;
    public static final int REG_CHN_BAC_TYPE        = 0x0355;	// See static final array "obj_type" 
    public static final int REG_CHN_BAC_UNITS       = 0x0356;
    public static final int REG_CHN_BAC_COV_PCT     = 0x0357;
    public static final int REG_CHN_BAC_DESC        = 0x0358;
	/**
	 * Device and user scaling form two LO/HI pairs, at 857/858 and 859/860.
	 */
	public static final int REG_CHN_SCL_DEV_LO		= 0x0359;
	public static final int REG_CHN_SCL_DEV_HI		= 0x035A;
	public static final int REG_CHN_SCL_USR_LO		= 0x035B;
	public static final int REG_CHN_SCL_USR_HI		= 0x035C;
	/**
	 * The Modbus settings take 861 to 866, with endian at 864 and format at 865.
	 */
	public static final int REG_MOD_GROUP_EN		= 0x035D;
	public static final int REG_MOD_REG_NUM			= 0x035E;
	public static final int REG_MOD_REG_QTY			= 0x035F;
	public static final int REG_MOD_ENDIAN			= 0x0360;
	public static final int REG_MOD_FORMAT			= 0x0361;
	public static final int REG_MOD_FCN				= 0x0362;   // 866
    /**
     * Entries 867 to 876 repeat the names of the 603 to 614 channel configuration set (filter,
     * levels, pulse period, temperature offset, initial and override values, HOA switch, alarms)
     * at one address each, with no MSW partner for pulse period or override.
     */
    public static final int REG_CHN_INP_FILTER      = 0x0363;	// 867
	public static final int REG_CHN_INP_LEVEL_LO	= 0x0364;	// 868
	public static final int REG_CHN_INP_LEVEL_HI	= 0x0365;	// 869
	public static final int REG_CHN_PULSE_PERIOD	= 0x0366;	// 870
	public static final int REG_CHN_TEMP_OFFSET		= 0x0367;	// 871
	public static final int REG_CHN_INIT_VAL		= 0x0368;	// 872
	public static final int REG_CHN_OVERRIDE_VAL	= 0x0369;	// 873
	public static final int REG_CHN_HOA_SWITCH		= 0x036A;	// 874
	public static final int REG_CHN_ALARM_LO		= 0x036B;	// 875
	public static final int REG_CHN_ALARM_HI		= 0x036C;	// 876
	/**
	 * The limit pair at 877 and 878 and the persistent and enable flags at 879 and 880 have no
	 * counterpart in the 600 band.
	 */
	public static final int REG_CHN_LIMIT_LO        = 0x036D;	// 877
    public static final int REG_CHN_LIMIT_HI        = 0x036E;	// 878
	public static final int REG_CHN_PERSISTENT      = 0x036F;	// 879
	public static final int REG_CHN_ENABLE          = 0x0370;	// 880

	/**
	 * REG_END at 881 is one past REG_CHN_ENABLE at 880, so a range that stops before REG_END still
	 * covers 880.
	 */
	public static final int REG_END			= 0x0371;	// 881

};
