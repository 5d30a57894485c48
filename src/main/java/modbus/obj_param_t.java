package modbus;

/**
 * Field holder for one object property; the value travels as a string.
 */
public class obj_param_t {  
	 public boolean index = false;    // With Index in case of Array Properties
	 public int instance  = 0;        // Instance of Class Properties
	 public int type      = 0;	      // Value Type
	 public int property  = 0x55;      // Property Attribute (0x55)
	 public String value = "";  // Property value as String
  }
