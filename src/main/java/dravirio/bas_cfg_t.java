package dravirio;

/**
 * The BAS Engine configuration data.
 */
public class bas_cfg_t {
	public int chn_num;					 	// redundant channel number
	public String chn_name;					// CHANNEL name
	public int chn_type;		  				// INPUT_RES, etc., see bas_def.java
	public boolean temp_degrees_f;				// TRUE=degrees_F, FALSE=degrees_C
	public String bac_instance;				// BACnet instance
	public int bac_type;			  			// BACnet ANALOG_INPUT, ANALOG_OUTPUT, ANALOG_VALUE, BINARY_INPUT, BINARY_OUTPUT, BINARY_VALUE
	public int bac_units;						// BACnet engineering units
	public String bac_cov_pct;					// COV increment in %
	public String bac_desc;			  		// object description for bacnet
	public String scl_dev_lo;					// for mapping internal values to PHYSICAL units for the HMI
	public String scl_dev_hi;
	public String scl_usr_lo;
	public String scl_usr_hi;
	
	public String reg_group_en;
	public String reg_num;
	public String reg_size;
	public String reg_endian;
	public String reg_format;
	public int inp_filter;
	public String inp_level_lo;
	public String inp_level_hi;
	public String pulse_period;
	
	public String temp_offset;
	public String scl_initial_val;
	public String scl_override_val;
	public int hoa_switch;
	
	public String scl_alm_level_lo;		// alarm levels in PHYSICAL units
	public String scl_alm_level_hi;
	public String persistent;
	public int chn_status;
	public String input_val;
	public String output_cmd_val;

	/**
	 * Hand Off Auto Switch position
	 */
	public static final int HOA_AUTO 	= 0;
	public static final int HOA_OFF 	= 1;
	public static final int HOA_HAND 	= 2;
	
};
