/*
 * Collects the shared constants for a Modbus-style protocol layer: buffer size limits, framing
 * bytes, protocol type selectors, register size kinds, standard and extended function codes, and
 * exception codes with a matching message table. It holds no state and no methods, so other code
 * reads these values directly, as mod_ex does when it sizes its buffers.
 */
package modbus;

public class mod_def {
	//modbus packet definitions
	public static final int MOD_MAX_REG = 32;			//maximum number of words in register request (not modbus spec maximum)
	/**
	 * Sizes the byte buffer of each mod_ex, while MOD_MAX_REG sizes its word, int, float and
	 * string arrays, with the word array twice as long (64 entries).
	 */
	public static final int MOD_MAX_BYTE = 512;

	// ASCII definitions
	public static final byte MOD_DLE=(byte)16;
	/**
	 * These are the ASCII control characters DLE, STX and ETX, typed as bytes so they compare
	 * directly with received frame bytes.
	 */
	public static final byte MOD_STX=(byte)2;
	public static final byte MOD_ETX=(byte)3;

	//protocol types
	public static final int PROT_ASCII = 0;
	/**
	 * The four protocol types take distinct values 0 to 3, so one int can select the framing.
	 */
	public static final int PROT_RTU = 1;
	public static final int PROT_DF1 = 2;
	public static final int PROT_TCP = 3;

	//protocol register sizes
	public static final int SIZE_16 = 1;
	public static final int SIZE_STR = 2;

	//modbus function codes
	public static final int READ_COILS = 				0x01;
	public static final int READ_DISCRETE_INPUTS = 		0x02;
	public static final int READ_HOLDING_REGISTERS = 	0x03;
	public static final int READ_INPUT_REGISTERS = 		0x04;
	public static final int WRITE_SINGLE_COIL = 		0x05;
	public static final int WRITE_SINGLE_REGISTER = 	0x06;
	public static final int READ_EXCEPTION_STATUS = 	0x07;
	public static final int FETCH_COMM_EVENT_CTR = 		0x0B;
	public static final int FETCH_COMM_EVENT_LOG = 		0x0C;
	public static final int WRITE_MULTIPLE_COILS = 		0x0F;
	public static final int WRITE_MULTIPLE_REGISTERS = 	0x10;
	public static final int REPORT_SLAVE_ID = 			0x11;
	public static final int READ_GENERAL_REFERENCE = 	0x14;
	public static final int WRITE_GENERAL_REFERENCE = 	0x15;
	public static final int MASK_WRITE_4X_REGISTER = 	0x16;
	public static final int READ_WRITE_4X_REGISTERS = 	0x17;
	public static final int READ_FIFO_QUEUE = 			0x18;

	//Generic function codes
	public static final int RD_REGS_16 =	READ_HOLDING_REGISTERS;
	public static final int WR_REGS_16 =	WRITE_MULTIPLE_REGISTERS;
	
	//Extended function codes
	public static final int RD_REGS_STR = 100;
	public static final int WR_REGS_STR = 101;
	public static final int RD_REGS_LIST = 102;
	public static final int WR_REGS_LIST = 103;
	public static final int RELAY_MESSAGE = 104;
	public static final int MRPC_FCN = 105;
	public static final int RD_OBJ = 106;
	public static final int WR_OBJ = 107;
	//Modbus TCP function codes
	public static final int READ_COILS_MTCP = 				115;
	public static final int READ_DISCRETE_INPUTS_MTCP = 	116;
	public static final int READ_HOLDING_REGISTERS_MTCP = 	117;
	public static final int READ_INPUT_REGISTERS_MTCP = 	118;
	public static final int WRITE_SINGLE_COIL_MTCP = 		119;
	public static final int WRITE_MULTIPLE_REGISTERS_MTCP = 120;
	
	//modbus error codes returned in b[0] of response packet.
	public static final byte ILLEGAL_FUNCTION = 0x01;
	public static final byte ILLEGAL_DATA_ADDRESS = 0x02;
	public static final byte ILLEGAL_DATA_VALUE = 0x03;
	public static final byte SLAVE_DEVICE_FAILURE = 0x04;
	public static final byte ACKNOWLEDGE = 0x05;
	public static final byte SLAVE_DEVICE_BUSY = 0x06;
	public static final byte NEGATIVE_ACKNOWLEDGE = 0x07;
	public static final byte MEMORY_PARITY_ERROR = 0x08;
	//extended modbus error codes
	public static final byte GATEWAY_NO_PATH = 0x0A;	//No path available from gateway to destination device
	public static final byte GATEWAY_TIMEOUT = 0x0B;	//Destination device the gateway tried to contact never responded.
	public static final byte RX_PACKET_CORRUPT = 0x0C;
	public static final byte DATA_RX_ERROR = 0x0D;
	public static final byte DATA_TX_ERROR = 0x0E;
	public static final byte ILLEGAL_OBJECT_INSTANCE = 0x0F;
	/**
	 * Indexed directly by error code over indices 0 to 15; for example, GATEWAY_TIMEOUT (0x0B)
	 * gives ErrStr[11], "Gateway: Timeout". Index 9 has no defined code and reads "BAD ERROR
	 * CODE", and a code above 15 lies past the array's end.
	 */
	public static final String ErrStr[] = {
			"NULL error code","Illegal Function","Illegal Data Address","Illegal Data Value","Slave Device Failure",
			"Acknowledge","Slave Device Busy","Negative Acknowledge","Memory Parity Error","BAD ERROR CODE",
			"Gateway: No Path","Gateway: Timeout","Received Packet Corrupt","Data Receive Error","Data Transmit Error",
			"Illegal Object Instance"};
	
}
