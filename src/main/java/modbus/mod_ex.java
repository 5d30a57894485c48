/*
 * Holds one Modbus message: transaction header fields, slave address, function code, item address
 * and quantity, plus fixed-size value buffers sized from mod_def.
 */
package modbus;

public class mod_ex {
	//modbus parameters
	public short tran_id;
	public short prot_id;
	public short mbap_len;	

	public byte slv_adr;
	public byte fcn;
	
	public short itm_adr;
	public short itm_qty;
	
	//return a register index extended by module channel.
	public int RegIdx(int chn, int reg){
		// For example, channel 0 with register 5 gives 1005, and channel 2 gives 3005.
		return reg + ((chn + 1) * 1000);
	}
	
	public byte b[] = new byte[mod_def.MOD_MAX_BYTE];
	public short w[] = new short[mod_def.MOD_MAX_REG*2];
	public int l[] = new int[mod_def.MOD_MAX_REG];
	public float f[] = new float[mod_def.MOD_MAX_REG];
	public String s[] = new String[mod_def.MOD_MAX_REG];
}
