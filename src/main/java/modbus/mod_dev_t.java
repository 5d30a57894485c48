package modbus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Every request below reuses the single mex, so a connection carries one transaction at a time and
 * each reply overwrites the last; mex and mxt exist only after Connect succeeds.
 */
public class mod_dev_t {
	public static final int PORT_DF1 = 5001;
	public static final int PORT_TCP = 502;
	public static final int PORT_RCLI = 5003;
	public static final int TIMEOUT_CONNECT = 3000;
	public static final int TIMEOUT_RX = 7000;
	
	//resource flags
	public static final byte SKT_BIT = 0x01;
	public static final byte DIS_BIT = 0x02;
	public static final byte DOS_BIT = 0x04;
	
	private Socket skt;

	private byte m_flags=0;
	public InputStream dis;
	public OutputStream dos;
	public mod_ex mex;
	public mod_rxtx mxt;

	public boolean m_connected = false;
	public byte m_error = 0;
	
	public boolean IsConnected(){
		return m_connected;
	}
	
	public void Disconnect(){
		// Each flag is cleared before its close, so calling Disconnect again, or after a partial
		// Connect, closes only what is still marked open; streams close before the socket.
		if((m_flags & DIS_BIT)!=0){
			m_flags &= ~DIS_BIT;
			try {
				dis.close();
			} catch (IOException e) {}
		}
		if((m_flags & DOS_BIT)!=0){
			m_flags &= ~DOS_BIT;
			try {
				dos.close();
			} catch (IOException e) {}
		}
		if((m_flags & SKT_BIT)!=0){
			m_flags &= ~SKT_BIT;
			try {
				skt.close();
			} catch (IOException e) {}
		}
		m_connected = false;
	}
	
	public int Connect(String DottedIpAddress, int port, int protocol){
		//create new connection
		skt = new Socket();
		// Marked before bind so any failure below still closes the socket through Disconnect.
		m_flags |= SKT_BIT;
		
		//bind to port
		try {
			// A null address binds to an ephemeral local port on an address the system picks.
			skt.bind(null);
		} catch (IOException e) {
			Disconnect();
			return -1;
		}

		//create peer address and check if resolved.
		InetSocketAddress addr = new InetSocketAddress(DottedIpAddress, port);
		// The constructor attempts a name lookup; an unresolved address means it failed, so
		// connecting is not attempted.
		if(addr.isUnresolved()){
			Disconnect();
			return -1;
		}
		//attempt to connect
		try {
			skt.connect(addr, TIMEOUT_CONNECT);
		} catch (IOException e) {
			Disconnect();
			return -1;
		}
		//set read/write timeout
		try {
			// Reads then fail with an exception after TIMEOUT_RX milliseconds instead of blocking
			// forever.
			skt.setSoTimeout(TIMEOUT_RX);
		} catch (IOException e) {
			Disconnect();
			return -1;
		}
		//aquire output stream
		try {
			dos = skt.getOutputStream();
		} catch (IOException e) {
			Disconnect();
			return -1;
		}
		m_flags |= DOS_BIT;
		
		//aquire input stream
		try {
			dis = skt.getInputStream();
		} catch (IOException e) {
			Disconnect();
			return -1;
		}
		m_flags |= DIS_BIT;
		
		//allocate transmit and receive packet.
		mex = new mod_ex();
		//initialize transmit and receive protocol.
		mxt = new mod_rxtx(dis,dos);
		mxt.SetProtocol((byte)protocol);
		
		m_connected = true;
		//return success or failure
		return 0;
	}
	
	public int SetTimeout(int msTimeout){
		try {
			// Milliseconds; 0 makes reads wait indefinitely. A failure here drops the whole
			// connection.
			skt.setSoTimeout(msTimeout);
		} catch (IOException e) {
			Disconnect();
			return -1;
		}
		return 0;
		
		
	}
	
	public void SetProtocol(int protocol){
		// Only DF1 and TCP are passed on; any other value leaves the current protocol unchanged.
		switch(protocol){
		case mod_def.PROT_DF1:
		case mod_def.PROT_TCP:
			mxt.SetProtocol((byte)protocol);
			break;
		case mod_def.PROT_ASCII:
		case mod_def.PROT_RTU:
		default:
		}
	}
	public int GetProtocol(){
		return mxt.GetProtocol();
	}
	
	public String GetError(){
		// After a failed transfer b[0] holds the error code; it is masked to 0..255 before
		// indexing ErrStr.
		int err_idx = mex.b[0] & 0xFF;
		if(err_idx<mod_def.ErrStr.length)
			return mod_def.ErrStr[err_idx];
		return "UNKOWN ERROR CODE";
	}
	
	//read register by physical address
	public int ReadReg16(int slave, int reg){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.RD_REGS_16;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		//transmit request
		if(mxt.MasterTx(mex)!=0){
			m_error = mex.b[0];
			return -1;
		}
		m_error = 0;
		// Masking returns 0..65535, so a register holding 0xFFFF reads as 65535 and -1 can only
		// mean failure.
		return mex.w[0] & 0xFFFF; //assuming signed/unsigned cast
	}
	
	//write register by physical address
	public int WriteReg16(int slave, int reg, int value){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.WR_REGS_16;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		mex.w[0] = (short)value;
		// This returns MasterTx's result directly and leaves m_error untouched, unlike the reads.
		return mxt.MasterTx(mex);
	}
	
	//write multiple sequential registers by physical address
	public int WriteReg16(int slave, int reg, int[] value){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.WR_REGS_16;
		mex.itm_adr = (short)reg;
		// An empty array sends a quantity of 0 and copies nothing.
		mex.itm_qty = (short)value.length;
		for(int i=0;i<mex.itm_qty;i++)
			mex.w[i] = (short)value[i];
		return mxt.MasterTx(mex);
	}
	//Registor read extended functions
	public int ReadReg16(int slave, int reg, int chn){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.RD_REGS_16;
		mex.itm_adr = (short)mex.RegIdx(chn, reg);
		mex.itm_qty = 1;
		//transmit request
		if(mxt.MasterTx(mex)!=0){
			m_error = mex.b[0];
			return -1;
		}
		m_error = 0;
		return mex.w[0] & 0xFFFF; //assuming signed/unsigned cast
	}
	//Write extended functions registers
	public int WriteReg16(int slave, int reg, int value, int chn){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.WR_REGS_16;
		mex.itm_adr = (short)mex.RegIdx(chn, reg);
		mex.itm_qty = 1;
		mex.w[0] = (short)value;
		return mxt.MasterTx(mex);
	}
	//registers for register pair operations
	public int RegPair(int slave, int reg, boolean write){
		mex.slv_adr = (byte)slave;
		if(write){
			mex.fcn = mod_def.WRITE_MULTIPLE_REGISTERS;
		}else{
			mex.fcn = mod_def.READ_HOLDING_REGISTERS;
		}
		mex.itm_adr = (short)reg;
		mex.itm_qty = 2;
		//transmit request
		return mxt.MasterTx(mex);
	}
	
	//register utilities for float and dword registers
	public int ReadRegPair(int slave, int reg, reg_pair_t rp){
		//transmit request
		if(RegPair(slave,reg,false)!=0){
			return -1;
		}
		int val;
		if(rp.big_endian){
			// Masks stop a negative word from sign-extending over the high half. Big endian with
			// w[0]=0x1234, w[1]=0x5678 gives 0x12345678; otherwise w[1] is the high word, giving
			// 0x56781234.
			val = (mex.w[0] & 0xFFFF);
			val <<= 16;
			val |= (mex.w[1] & 0xFFFF);
		}
		else{
			val = (mex.w[1] & 0xFFFF);
			val <<= 16;
			val |= (mex.w[0] & 0xFFFF);
		}
		if(rp.float_op){
			rp.f = Float.intBitsToFloat(val);
		}else{
			rp.i = val;
		}
		return 0;
	}

	public int WriteRegPair(int slave, int reg, reg_pair_t rp){
		int val;
		// Raw bits keep a NaN's exact bit pattern on the wire.
		if(rp.float_op)
			val = Float.floatToRawIntBits(rp.f);
		else
			val = rp.i;
		if(rp.big_endian){
			// With val=0x12345678 big endian stores w[0]=0x1234 and w[1]=0x5678; each cast keeps
			// only the low 16 bits.
			mex.w[0] = (short)(val>>16);
			mex.w[1] = (short)val;
		}
		else{
			mex.w[0] = (short)val;
			mex.w[1] = (short)(val>>16);
		}
		return RegPair(slave,reg,true);
	}
	
	public int ReadInp(int slave, int reg){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.READ_DISCRETE_INPUTS;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		if(mxt.MasterTx(mex)==0){
			if((mex.b[0] & 0x01) > 0)
				return 1;
			else return 0;
		}
		else return -1;
	}
	
	public int ReadCoil(int slave, int reg){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.READ_COILS;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		if(mxt.MasterTx(mex)==0){
			if(mex.b[0] > 0)
				return 1;
			else return 0;
		}
		else return -1;
	}
	
	public int WriteCoil(int slave, int reg, int value){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.WRITE_SINGLE_COIL;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		// Any nonzero value turns the coil on.
		if(value!=0)
			mex.b[0] = 1;
		else
			mex.b[0] = 0;
		
		return mxt.MasterTx(mex);
	}
	//Read single register basic command by physical address.
	public String	ReadBasReg(int slave, int reg){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.RD_REGS_STR;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		if(mxt.MasterTx(mex)==0){
			return mex.s[0];
		}
		return "ERROR: " + this.GetError();
	}
	//Write single register basic command by physical address.
	public String	WriteBasReg(int slave, int reg, String val){
		mex.slv_adr = (byte)slave;
		mex.fcn = mod_def.WR_REGS_STR;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		mex.s[0] = val;
		if(mxt.MasterTx(mex)==0){
			return "SUCCESS";
		}
		return "ERROR: "+this.GetError();
	}
	//Read single value basic command by configuration index
	public String	ReadCfgStr(int reg){
		mex.slv_adr = (byte)mod_rxtx.CONFIG_ADDRESS;
		mex.fcn = mod_def.RD_REGS_STR;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		if(mxt.MasterTx(mex)==0){
			return mex.s[0];
		}
		return "ERROR: "+this.GetError();
	}
	//Read single value basic command by configuration index
	public int		ReadCfgInt(int reg){
		mex.slv_adr = (byte)mod_rxtx.CONFIG_ADDRESS;
		mex.fcn = mod_def.RD_REGS_STR;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		if(mxt.MasterTx(mex)==0){
			try {
				// decode also accepts 0x, # and leading-zero octal text; -1 comes back both for a
				// failed transfer and for text that doesn't parse.
				return Integer.decode(mex.s[0]).intValue();
			} catch (NumberFormatException e) {}
		}
		return -1;
	}
	//write single value basic command by configuration index
	public int		WriteCfgStr(int reg, String val){
		mex.slv_adr = (byte)mod_rxtx.CONFIG_ADDRESS;
		mex.fcn = mod_def.WR_REGS_STR;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		mex.s[0] = val;
		return mxt.MasterTx(mex);
	}
	//write single value basic command by configuration index
	public int		WriteCfgInt(int reg, int val){
		mex.slv_adr = (byte)mod_rxtx.CONFIG_ADDRESS;
		mex.fcn = mod_def.WR_REGS_STR;
		mex.itm_adr = (short)reg;
		mex.itm_qty = 1;
		mex.s[0] = Integer.toString(val);
		return mxt.MasterTx(mex);
	}
	//read object extended functions
	public int 		ReadObj(obj_param_t obj){
		mex.slv_adr = (byte)mod_rxtx.CONFIG_ADDRESS;
		mex.fcn = mod_def.RD_OBJ;
		//put index in the item address upper byte and an offset of 1 in the lower byte.
		if(obj.index)
			mex.itm_adr = (short)0x8001;	//index with plus one offset
		else
			mex.itm_adr = 0x0001;	//no index and no offset
		mex.itm_qty = 1;						//always read one item
		//load object instance into the longword.
		mex.l[0] = obj.instance;
		//load object property into the first word.
		mex.w[0] = (short)obj.property;
		
		if(mxt.MasterTx(mex)==0){
			obj.value = mex.s[0];
			return 0;
		}
		else{
			// On failure the error byte comes back unsigned, 0..255, rather than -1; success fills
			// obj.value.
			return mex.b[0] & 0xFF;
		}
	}
	//write object to module.
	public int WriteObj(obj_param_t obj){
		mex.slv_adr = (byte)mod_rxtx.CONFIG_ADDRESS;
		mex.fcn = mod_def.WR_OBJ;
		//put index in the item address upper byte and an offset of 1 in the lower byte.
		if(obj.index)
			mex.itm_adr = (short)0x8001;	//index with plus one offset
		else
			mex.itm_adr = 0x0001;	//no index and no offset
		mex.itm_qty = 1;						//always one item
		//load object instance into the longword.
		mex.l[0] = obj.instance;
		//load object property into the first word.
		mex.w[0] = (short)obj.property;
		//load object data
		mex.s[0] = obj.value;
		
		if(mxt.MasterTx(mex)==0){
			return 0;
		}
		else{
			return mex.b[0] & 0xFF;
		}
	}
	
}
