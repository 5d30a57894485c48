package modbus;

// Register pair passed between Caller & Callee
public class reg_pair_t {
     public short[] w = new short[2];  // 2 Word Array
     public float f;				   // Value as Float
     public boolean float_op = false;  // Operation as required 
     public boolean big_endian = false;// Endianess respect to WORD as required
     public int i;					   // DINT = 32-bit
   }
