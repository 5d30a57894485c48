package modbus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
  Modbus master over plain input/output streams.

  Modbus Protocol No. | Framing
  --------------------|---------------------------------------------------------------------
          2           |    DLE STX ... DLE ETX (0x10 0x02 ... 0x10 0x03), data DLE doubled
          3           |    MBAP header (transaction id, protocol id, length), frame copied as is
*/

public class mod_rxtx {

  	/**
  	 * Config and object calls go to this address, which is sent as byte 0xFF.
  	 */
  	public final static int CONFIG_ADDRESS 	= 255;
  	final static int MASK8 	= 0x00FF;
  	final static int MASK16 = 0xFFFF;

	/**
	 * The constructor sizes all three buffers from this value, and RxChar uses it as the receive
	 * limit.
	 */
	int BUFFER_SIZE = 128;

	InputStream  dis = null;
	OutputStream dos = null;
	byte protocol = mod_def.PROT_TCP;
	byte cur_slv_adr = 1;
	int last_char, rx_length, adu_length;
	byte[] rxBuf, xxBuf, txBuf;

// Internal use only ///////////////////////////////////////////////////////////////////////////////
/* Transparent transform OUT */
	private int BinToTx(int length, byte[] src, byte[] dst) {
		byte dchar;
		int frame_length = 0;
		int src_idx = 0;
		int dst_idx = 0;

	switch (protocol) {
	  case mod_def.PROT_DF1: // DLE framed, data DLE doubled
		dst[dst_idx++] = mod_def.MOD_DLE;
		dst[dst_idx++] = mod_def.MOD_STX;
		for (int i = length; i > 0; i--) {
		  dchar = src[src_idx++];
		  if (dchar == mod_def.MOD_DLE) {
			dst[dst_idx++] = dchar;
			frame_length++;
		  }
		  dst[dst_idx++] = dchar;
		  frame_length++;
		}
		dst[dst_idx++] = mod_def.MOD_DLE;
		dst[dst_idx++] = mod_def.MOD_ETX;
		// The frame size counts data, doubled DLEs and 4 framing bytes, so data 01 10 goes out as
		// 10 02 01 10 10 10 03, 7 bytes.
		frame_length += 4;
		break;
	  case mod_def.PROT_TCP: // MBAP frame format, simply copy Request
		System.arraycopy(src,0,dst,0,length);
		frame_length = length;
	  }

	  return frame_length;
	}

/* Transparent transform IN */
	private int RxToBin(int length, byte[] src, byte[] dst) {
		int i,end_of_packet;
		int src_idx, dst_idx;
		int frame_length = 0;
		byte last_chr, this_chr;

	  switch (protocol) {
	  case mod_def.PROT_DF1: // DLE framed
		if (src[0] != mod_def.MOD_DLE) // Frame Init Char Check
		  return -1;
		if (src[1] != mod_def.MOD_STX) // Frame Start Char Check
		  return -1;

		src_idx = 2;
		dst_idx = 0;
		length -= 2; // DLE STX already checked
		end_of_packet = 0;
		last_chr = 0;
		for (i = length; i-- > 0; ) {
		  this_chr = src[src_idx++];
		  if (last_chr == mod_def.MOD_DLE) {
			if (this_chr == mod_def.MOD_DLE) {
			  dst[dst_idx++] = mod_def.MOD_DLE;
			  length--;
			  // Clearing the char after a doubled DLE stops the next byte from being read as a
			  // second half of DLE DLE or DLE ETX.
			  this_chr = 0;
			}
			else if (this_chr == mod_def.MOD_ETX) {
			  if (i != 0) // In case two separated packets
				return -1;
			  end_of_packet = 1;
			  this_chr = 0;
			}
			else
			  return -1;
		  }
		  else if (this_chr != mod_def.MOD_DLE) { // Non-heading, non-terminator character
			dst[dst_idx++] = this_chr;
		  }
		  last_chr = this_chr;
		}
		if (end_of_packet == 0)
		  return -1;

		// length has already lost DLE STX and one byte per doubled DLE, so subtracting the closing
		// DLE ETX leaves the data size. For example, 10 02 0A 10 10 10 03 is 7 bytes, giving 5,
		// then 4, then 2 data bytes (0A 10).
		frame_length = length - 2; // Real Data size
		break;
	  case mod_def.PROT_TCP: // MBAP frame format
		frame_length = length;
		System.arraycopy(src,0,dst,0,length);

	  }
	  return frame_length;
	}

	private void ResetRx() {
		last_char = 0;
		rx_length = 0;
		adu_length = 0;
	}

	/**
	 * Returns 0 while the frame is incomplete, the byte count once a whole frame is buffered, and
	 * -1 on overflow. A bad DLE or STX lead-in restarts the frame.
	 */
	private int RxChar(int dchar) {
		if (rx_length < BUFFER_SIZE) {
		  rxBuf[rx_length++] = (byte) dchar;
		  switch (protocol) {
		  case mod_def.PROT_DF1: // DLE framed
			switch (rx_length) {
			case 1:
			  if (dchar != mod_def.MOD_DLE) { // Frame Start Char, should be DLE
				rx_length = 0;
				dchar = 0;
			  }
			  break;
			case 2: // Second Char
			  if (dchar != mod_def.MOD_STX) {
				rx_length = 0;
				dchar = 0;
			  }
			  break;
			default:
			  if ((last_char == mod_def.MOD_DLE) && ((dchar == mod_def.MOD_DLE) || (dchar == mod_def.MOD_ETX))) { // Terminator
				if (dchar == mod_def.MOD_DLE) { // Transparent Ext
				  // Same reason as in RxToBin: a doubled DLE is data, so it must not arm the
				  // terminator check for the next byte.
				  dchar = 0;
				}
				else
				  return rx_length;
			  }
			}
			break;
		  case mod_def.PROT_TCP: // MBAP frame format
			if (adu_length == 0) { // Not Receive Full MBAP Header yet
			  if (rx_length == 6) {
				adu_length = (rxBuf[4] & MASK8) << 8; // Frame Length H
				adu_length += rxBuf[5] & MASK8; // Frame Length L
				// The MBAP length counts from the unit id onward, so adding the 6 header bytes
				// gives the whole ADU. A length field of 0x0006 means 12 bytes.
				adu_length += 6; // MBAP Header
			  }
			}
			else if (rx_length >= adu_length) { // Complete Packet in Buffer
			  return rx_length;
			}
		  }
		  last_char = dchar;
		}
		else { // Overflow Error
		  ResetRx();
		  return -1;
		}

		return 0;
	}

	/**
	 * Blocks until RxChar reports a whole frame. Returns -1 on I/O error, end of stream or
	 * overflow, otherwise the raw frame length.
	 */
	private int WaitPacket() {
		int dchar = 0;
		  ResetRx();
		  do {
			try {
			  dchar = dis.read(); // The only blocking call
			} catch (IOException e) {
			  return -1;
			}
			if (dchar < 0) // End of stream
			  return -1;
			dchar = RxChar(dchar);
			if (dchar < 0) { // Overflow Error
			  ResetRx();
			  return -1;
			}
		  } while (dchar == 0);

		  return rx_length;
	}

/* No Error checking, be sure for Big Enough Buffer ! */
	private int BytesToString(byte[] src, int b_idx, mod_ex mex, int s_idx ) {
		int dchar;
		mex.s[s_idx] = "";
		// Copies bytes up to a NUL and returns the index just past it. There is no bounds check.
		while ((dchar = src[b_idx++]) != 0) {
			mex.s[s_idx] += Character.toString((char)dchar);
		}
		return b_idx;
	}

	/**
	 * Writes the low 8 bits of each char plus a NUL, so "12" becomes 31 32 00, and returns the
	 * index after the NUL.
	 */
	private int StringToBytes(byte[] dst, int b_idx, mod_ex mex, int s_idx ) {
		int length;
		length = mex.s[s_idx].length();
		for (int i = 0; i < length; i++)
			dst[b_idx++] = (byte) mex.s[s_idx].charAt(i);
		dst[b_idx++] = 0;

		return b_idx;
	}

// Public functions ////////////////////////////////////////////////////////////////////////////////
/* Make sure the buffers are big enough */
	public int MasterTx(mod_ex mex){
		int xx_idx, rx_idx, tmpval;
		int frame_length;
		xx_idx = rx_idx = tmpval = 0;

		// Drop any stale input
		try {
		  tmpval = dis.available();
		} catch (IOException e) {
		}
		if (tmpval != 0) {
		  try {
              // This read overwrites xxBuf, so the stale input must be dropped before the request
              // is built in the same buffer. It is one read of at most BUFFER_SIZE bytes, and I/O
              // errors here are ignored.
              dis.read(xxBuf);
		  }
		  catch (IOException e) {
		  }
		}

		// MBAP header construction
		if (protocol == mod_def.PROT_TCP) {
  		  xxBuf[xx_idx++] = (byte)(mex.tran_id >> 8);
		  xxBuf[xx_idx++] = (byte) mex.tran_id;
		  xxBuf[xx_idx++] = (byte)(mex.prot_id >> 8);
		  xxBuf[xx_idx++] = (byte) mex.prot_id;
		  xxBuf[xx_idx++] = 0; 	// Will fill with frame length later
    	  xxBuf[xx_idx++] = 0;
		}
        // Modbus PDU
  		xxBuf[xx_idx++] = mex.slv_adr;
		xxBuf[xx_idx++] = mex.fcn;
	    // Callers use 1-based item addresses and the wire carries them 0-based, so itm_adr 1 is
	    // sent as 0x0000.
	    tmpval = mex.itm_adr - 1;
	    xxBuf[xx_idx++] = (byte)(tmpval >> 8);
	    xxBuf[xx_idx++] = (byte) tmpval;

	    switch (mex.fcn) {
		case mod_def.READ_COILS:
		case mod_def.READ_DISCRETE_INPUTS:
		case mod_def.READ_HOLDING_REGISTERS:
		case mod_def.READ_INPUT_REGISTERS:
		  xxBuf[xx_idx++] = (byte)(mex.itm_qty >> 8); // Number as WORD
		  xxBuf[xx_idx++] = (byte) mex.itm_qty; // Number as WORD
		  break;
		case mod_def.RD_REGS_LIST: // Read table of string registers, WORDS as parameters
		  xxBuf[xx_idx++] = (byte)(mex.itm_qty >> 8);
		  xxBuf[xx_idx++] = (byte) mex.itm_qty;
		  for (int i = 0; i < mex.itm_qty; i++) {
			xxBuf[xx_idx++] = (byte)(mex.w[i] >> 8);
			xxBuf[xx_idx++] = (byte) mex.w[i];
		  }
		  break;
		case mod_def.WRITE_MULTIPLE_COILS:
		  xxBuf[xx_idx++] = (byte) (mex.itm_qty >> 8);
		  xxBuf[xx_idx++] = (byte) mex.itm_qty;
		  // Byte count is qty/8 rounded up, so 10 coils need 2 bytes.
		  int byte_cnt = (mex.itm_qty / 8);
		  if ((mex.itm_qty & 7) != 0) byte_cnt++;
		  xxBuf[xx_idx++] = (byte) byte_cnt;
		  int byte_val = 0;
		  // Coils pack LSB first. byte_cnt drops for every full byte, so a nonzero value at the
		  // end means a partial last byte is still pending; 10 coils leave bits 8 and 9 in bits 0
		  // and 1 of byte 2.
		  int byte_msk = 1;			// 0000 0001 0...
		  for (int i = 0; i < mex.itm_qty ; i++ ) {
              if (mex.b[i] != 0)
            	  byte_val |= byte_msk;

              if (byte_msk == 128) {
            	  xxBuf[xx_idx++] = (byte)byte_val;
            	  byte_val = 0;
            	  byte_msk = 1;
            	  --byte_cnt;
              }
              else
            	  byte_msk <<= 1;
		  }
		  if (byte_cnt != 0)
			  xxBuf[xx_idx++] = (byte) byte_val;

		  break;
		case mod_def.WRITE_MULTIPLE_REGISTERS: // Request WORDS
		  xxBuf[xx_idx++] = (byte) (mex.itm_qty >> 8);
		  xxBuf[xx_idx++] = (byte) mex.itm_qty;
		  // The byte count field is a single byte, so it is exact only while itm_qty*2 is at most
		  // 255.
		  xxBuf[xx_idx++] = (byte) (mex.itm_qty * 2);
		  for (int i = 0; i < mex.itm_qty; i++) {
			xxBuf[xx_idx++] = (byte)(mex.w[i] >> 8);
			xxBuf[xx_idx++] = (byte) mex.w[i];
		  }
		  break;
		case mod_def.WRITE_SINGLE_COIL:
		  if (mex.b[0] != 0)
			  tmpval = 0xFF00;
		  else
			  tmpval = 0;
		  xxBuf[xx_idx++] = (byte)(tmpval >> 8);
		  xxBuf[xx_idx++] = (byte) tmpval;
		  break;

		case mod_def.WRITE_SINGLE_REGISTER:
		  xxBuf[xx_idx++] = (byte)(mex.w[0] >> 8);
		  xxBuf[xx_idx++] = (byte) mex.w[0];
		  break;

		case mod_def.RD_REGS_STR:
		  xxBuf[xx_idx++] = (byte) (mex.itm_qty >> 8);
		  xxBuf[xx_idx++] = (byte) mex.itm_qty;
		  break;
		case mod_def.WR_REGS_STR:
		  xxBuf[xx_idx++] = (byte) (mex.itm_qty >> 8);
		  xxBuf[xx_idx++] = (byte) mex.itm_qty;
		  for (int i = 0; i < mex.itm_qty; i++)
			xx_idx = StringToBytes(xxBuf, xx_idx, mex, i);
		  break;
		case mod_def.MRPC_FCN:
		  xxBuf[xx_idx++] = (byte) (mex.itm_qty >> 8);
		  xxBuf[xx_idx++] = (byte) mex.itm_qty;
		  for (int i = 0; i < mex.itm_qty; i++) {
		    xxBuf[xx_idx++] = (byte) (mex.l[i] >> 24);
		    xxBuf[xx_idx++] = (byte) (mex.l[i] >> 16);
		    xxBuf[xx_idx++] = (byte) (mex.l[i] >> 8);
		    xxBuf[xx_idx++] = (byte) mex.l[i];
		  }
		  break;
		case mod_def.RD_OBJ: // Read Object Property
		case mod_def.WR_OBJ: // Write Object Property
		  // The low 15 bits of the address give the item count, and the top bit is the index flag.
		  // With index, itm_adr 0x8001 gives a count of 1 and is sent as 0x8000.
		  mex.itm_qty = (short) (mex.itm_adr & 0x7FFF);
		  // Sends a 4-byte big-endian instance, then per item a 2-byte property, and for WR_OBJ a
		  // NUL-terminated string after it.
		  xxBuf[xx_idx++] = (byte) (mex.l[0] >> 24);
     	  xxBuf[xx_idx++] = (byte) (mex.l[0] >> 16);
		  xxBuf[xx_idx++] = (byte) (mex.l[0] >> 8);
		  xxBuf[xx_idx++] = (byte) mex.l[0];
		  for (int i = 0; i < mex.itm_qty; i++) {
			xxBuf[xx_idx++] = (byte) (mex.w[i] >> 8);
			xxBuf[xx_idx++] = (byte) mex.w[i];
			if (mex.fcn == mod_def.WR_OBJ)
			  xx_idx = StringToBytes(xxBuf, xx_idx, mex, i);
		  }
		  break;

	    default:
          // An unknown function is never sent. It is reported the same way as a slave exception.
          mex.fcn |= 0x80;	//set error flag in return packet
		  mex.b[0] = mod_def.ILLEGAL_FUNCTION;
		  return -1;
		}


		if (protocol == mod_def.PROT_TCP) {
		  // The MBAP length is everything after the 6-byte header. For a holding-register read
		  // that is 12 - 6 = 6.
		  frame_length = xx_idx - 6;
		  xxBuf[4] = (byte) (frame_length >> 8);
		  xxBuf[5] = (byte) frame_length;
		}

		// Send adu here ...
		frame_length = BinToTx(xx_idx, xxBuf, txBuf);
		try {
		  dos.write(txBuf, 0, frame_length);
		} catch (IOException e) {
		  if (mex.fcn == mod_def.RD_REGS_LIST)
			mex.s[0] = mod_def.ErrStr[mod_def.DATA_TX_ERROR];
		  else
		  mex.b[0] = mod_def.DATA_TX_ERROR;
		  mex.fcn |= 0x80;
		  return -1;
		}

		// Address 0 gets no reply, so we return without waiting.
		if (mex.slv_adr == 0) // Broadcast
		  return 0;

		frame_length = WaitPacket(); // Wait for response packet in rxBuf
		if (frame_length != -1)
			frame_length = RxToBin(frame_length, rxBuf, rxBuf);

    	if (frame_length == -1) {		// Return & set error code on receive error or corrupt frame
			// RD_REGS_LIST reports errors as text in s[0]. Every other function puts a code in
			// b[0].
			if (mex.fcn == mod_def.RD_REGS_LIST)
			  mex.s[0] = mod_def.ErrStr[mod_def.DATA_RX_ERROR];
			else
			  mex.b[0] = mod_def.DATA_RX_ERROR;
			mex.fcn |= 0x80;
		    return -1;
		}

		// Receive Data Process ...

        rx_idx = 0;
		if (protocol == mod_def.PROT_TCP) {
  		  mex.tran_id = (short) (rxBuf[rx_idx++] << 8);
		  mex.tran_id |= rxBuf[rx_idx++] & MASK8;
		  mex.prot_id = (short) (rxBuf[rx_idx++] << 8);
		  mex.prot_id |= rxBuf[rx_idx++] & MASK8;
		  mex.mbap_len = (short) (rxBuf[rx_idx++] << 8);
		  mex.mbap_len |= rxBuf[rx_idx++] & MASK8;
		}
  		mex.slv_adr = rxBuf[rx_idx++];
		mex.fcn = rxBuf[rx_idx++];
	    // A set high bit marks an exception reply. Its code goes to b[0], except for RD_REGS_LIST.
	    if ((mex.fcn & 0x80) != 0) {
		  if ((mex.fcn & 0x7f) != mod_def.RD_REGS_LIST)
		    mex.b[0] = rxBuf[rx_idx]; // Exception code
          return -1;
		}
		
		switch (mex.fcn) {
		case mod_def.READ_COILS:
		case mod_def.READ_DISCRETE_INPUTS:
		  // Skips the byte count. Bits are then taken LSB first, one byte per 8 coils.
		  rx_idx++;
		  int byte_msk = 1;
		  for (int i = 0; i < mex.itm_qty; i++) { // Receive block of Coils
			if ((rxBuf[rx_idx] & byte_msk) != 0)
			  mex.b[i] = 1;
			else
			  mex.b[i] = 0;

			if (byte_msk == 128) {
			  rx_idx++;
			  byte_msk = 1;
			}
			else
			  byte_msk <<= 1;
		  }
		  break;
		case mod_def.READ_HOLDING_REGISTERS:
		case mod_def.READ_INPUT_REGISTERS:
		  rx_idx++;
		  for (int i = 0; i < mex.itm_qty; i++) {
			mex.w[i]  = (short) (rxBuf[rx_idx++] << 8);
			// Masking the low byte stops sign extension from wiping the high byte: 0x12 0xF4 gives
			// 0x12F4.
			mex.w[i] |= (rxBuf[rx_idx++] & MASK8);
		  }
		  break;

		case mod_def.RD_REGS_STR:
		case mod_def.RD_REGS_LIST:

		// After the 2-byte address echo come a 2-byte count and that many NUL-terminated strings.
		// The count replaces itm_qty.
		rx_idx += 2; // Skip the address echo
		mex.itm_qty  = (short)(rxBuf[rx_idx++] << 8);
		mex.itm_qty |= rxBuf[rx_idx++] & MASK8;
		for (int i = 0; i < mex.itm_qty; i++ ) {
		  rx_idx = BytesToString(rxBuf, rx_idx, mex, i);
		}
		break;

	    case mod_def.RD_OBJ:
	    case mod_def.WR_OBJ:
		if (mex.fcn == mod_def.WR_OBJ)
			break;
		// mex.fcn now is RD_OBJ
		mex.itm_qty = rxBuf[rx_idx++];
		for (int i = 0; i < mex.itm_qty; i++ ) {
		  rx_idx = BytesToString(rxBuf, rx_idx, mex, i);
		}
		break;

		case mod_def.MRPC_FCN:
		rx_idx += 2; // Skip the address echo
      	mex.itm_qty  = (short)(rxBuf[rx_idx++] << 8);
      	mex.itm_qty |= rxBuf[rx_idx++] & MASK8;
      	for (int i = 0; i < mex.itm_qty; i++) {
      	    // The masks strip sign extension from each byte, so 0x80 0x01 0x02 0x03 gives
      	    // 0x80010203.
      	    mex.l[i]  = rxBuf[rx_idx++] << 24 & ~MASK16; // Big Endian
      	    mex.l[i] |= rxBuf[rx_idx++] << 16 & 0x00FF0000;
      	    mex.l[i] |= rxBuf[rx_idx++] << 8 & 0xFF00;
      	    mex.l[i] |= rxBuf[rx_idx++] & MASK8;
		}
        break;

		default: // Any non processed response...
		break;
	    }

		return 0;
	}

/* Specific Modbus commands */

  public int  ReadReg16(mod_ex mex, int chn, int reg) { // Read a Register with index in channel - register form into word position
	mex.slv_adr = cur_slv_adr;
	mex.fcn = mod_def.READ_HOLDING_REGISTERS;
	mex.itm_adr = (short)mex.RegIdx(chn, reg);
	mex.itm_qty = 1;
	if (MasterTx(mex) != 0)
	  return -1;
	return mex.w[0];
  }
  public int  ReadReg16(mod_ex mex, int reg) { // Read a Register with direct index
	mex.slv_adr = cur_slv_adr;
	mex.fcn = mod_def.READ_HOLDING_REGISTERS;
	mex.itm_adr = (short) reg;
	mex.itm_qty = 1;
	if (MasterTx(mex) != 0) // retrieve to the local array of mex.w[]
	  return -1;
	return mex.w[0];
  }
  public int  WriteReg16(mod_ex mex, int chn, int reg, int value) { // Write a Register with index (16-bit Word)
    mex.slv_adr = cur_slv_adr;
    mex.fcn = mod_def.WRITE_MULTIPLE_REGISTERS;
    mex.itm_adr = (short)mex.RegIdx(chn, reg);
    mex.itm_qty = 1;
    mex.w[0] = (short)value;
    return MasterTx(mex);
  }
  public int  WriteReg16(mod_ex mex, int reg, int value) { // Write a Register with index (16-bit Word)
    mex.slv_adr = cur_slv_adr;
    mex.fcn = mod_def.WRITE_MULTIPLE_REGISTERS;
    mex.itm_adr = (short)reg;
    mex.itm_qty = 1;
    mex.w[0] = (short)value;
    return MasterTx(mex);
  }

  public int  ReadString(mod_ex mex, int chn, int reg){ // Read a Register as String
      mex.slv_adr = cur_slv_adr;
      mex.fcn = mod_def.RD_REGS_STR;
      mex.itm_adr = (short)mex.RegIdx(chn,reg);
      mex.itm_qty = 1;
      return MasterTx(mex);
  }
  public int  ReadString(mod_ex mex, int reg){ // Read a Register as String
      mex.slv_adr = cur_slv_adr;
      mex.fcn = mod_def.RD_REGS_STR;
      mex.itm_adr = (short)reg;
      mex.itm_qty = 1;
      return MasterTx(mex);
  }
  public int  WriteString(mod_ex mex, int chn, int reg, String val){ // Write Numeric String to Register
	mex.slv_adr = cur_slv_adr;
	mex.fcn = mod_def.WR_REGS_STR;
	mex.itm_adr = (short)mex.RegIdx(chn, reg);
	mex.itm_qty = 1;
	mex.s[0] = val;
	return MasterTx(mex);
  }
  public int  WriteString(mod_ex mex, int reg, String val){ // Write Numeric String to Register
	mex.slv_adr = cur_slv_adr;
	mex.fcn = mod_def.WR_REGS_STR;
	mex.itm_adr = (short)reg;
	mex.itm_qty = 1;
	mex.s[0] = val;
	return MasterTx(mex);
  }

  public boolean ReadBool(mod_ex mex, int chn, int reg){ // Read a Register as Boolean
    ReadString(mex, chn, reg);
    // Any reply other than "0" reads as true.
    if (mex.s[0].equals("0"))
    	  return false;
    else
    	  return true;
  }
  public boolean ReadBool(mod_ex mex, int reg){ // Read a Register as Boolean
    ReadString(mex,reg);
    if (mex.s[0].equals("0"))
      return false;
    else
      return true;
  }
  public int  WriteBool(mod_ex mex, int chn, int reg, boolean val){ // Write Numeric String to Register
    if (val == true)
      return WriteString(mex,chn,reg,"1");
    else
      return WriteString(mex,chn,reg,"0");
  }
  public int  WriteBool(mod_ex mex, int reg, boolean val){ // Write Numeric String to Register
    if (val == true)
      return WriteString(mex,reg,"1");
    else
         return WriteString(mex,reg,"0");
  }

  public int ReadInt(mod_ex mex, int chn, int reg){ 	// Read a Register as Integer
    if (ReadString(mex, chn, reg) != 0)
      return -1;
    // Integer.parseInt throws NumberFormatException if the reply is not a decimal integer.
    return Integer.parseInt(mex.s[0]);
  }

  public int ReadInt(mod_ex mex, int reg){ 	// Read a Register as Integer
    if (ReadString(mex, reg) != 0)
      return -1;
    return Integer.parseInt(mex.s[0]);
  }
  public int  WriteInt(mod_ex mex, int chn, int reg, int val){ 	// Write val its Numeric String to Register
    return WriteString(mex, chn, reg, Integer.toString(val));
  }
  public int  WriteInt(mod_ex mex, int reg, int val){ 	// Write val its Numeric String to Register
    return WriteString(mex, reg, Integer.toString(val));
  }

  public float ReadFloat(mod_ex mex, int chn, int reg){ // Read a Register as Float
    if (ReadString(mex, chn, reg) != 0)
      return -1;
    return Float.parseFloat(mex.s[0]);
  }
  public float ReadFloat(mod_ex mex, int reg){ // Read a Register as Float
    if (ReadString(mex, reg) != 0)
      return -1;
    return Float.parseFloat(mex.s[0]);
  }
  public int WriteFloat(mod_ex mex, int chn, int reg, float val){ // Write val its Numeric String to Register
    return WriteString(mex, chn, reg, Float.toString(val));
  }
  public int WriteFloat(mod_ex mex, int reg, float val){ 	// Write val its Numeric String to Register
    return WriteString(mex, reg, Float.toString(val));
  }

  public String ReadReg(mod_ex mex, int chn, int reg){ // Read a Register as Numeric String
    if (ReadString(mex, chn, reg) != 0)
      return "ERROR";
    return mex.s[0];
  }

  public String ReadReg(mod_ex mex, int reg){ // Read a Register as Numeric String
    if (ReadString(mex, reg) != 0)
      return "ERROR";
    return mex.s[0];
  }
  public int WriteReg(mod_ex mex, int chn, int reg, String val){ // Write Numeric String to Register
    return WriteString(mex, chn, reg, val);
  }
  public int WriteReg(mod_ex mex, int reg, String val){ // Write Numeric String to Register
    return WriteString(mex,reg,val);
  }
/*
  Modbus-like functions for parameter read/write
*/
  public int ReadRegList(mod_ex mex, int qty) { // Read a table of String Registers
	mex.slv_adr = cur_slv_adr;
	mex.fcn = mod_def.RD_REGS_LIST;
	mex.itm_adr = 0;
	mex.itm_qty = (short) qty;
	return MasterTx(mex);
  }

  public String ReadCfgReg(mod_ex mex, int reg) {
	mex.slv_adr = (byte) CONFIG_ADDRESS;
	mex.fcn = mod_def.RD_REGS_STR;
	mex.itm_adr = (short) reg;
	mex.itm_qty = 1;
	if (MasterTx(mex) == 0)
	  return mex.s[0];
	else
	  return "ERROR";
  }
  public int WriteCfgReg(mod_ex mex, int reg, String val){ // Write Numeric String to Config Register
    mex.slv_adr = (byte) CONFIG_ADDRESS;
    mex.fcn = mod_def.WR_REGS_STR;
    mex.itm_adr = (short)reg;
    mex.itm_qty = 1;
	mex.s[0] = val;
	return MasterTx(mex);
  }
  public int WriteCfgReg(mod_ex mex, int reg, int val){ // Write Integer String to Config Register
    mex.slv_adr = (byte) CONFIG_ADDRESS;
    mex.fcn = mod_def.WR_REGS_STR;
    mex.itm_adr = (short)reg;
    mex.itm_qty = 1;
	mex.s[0] = Integer.toString(val);
	return MasterTx(mex);
  }

  public int ReadObj(mod_ex mex, boolean idx_flag, int obj_instance, int obj_property, String val[]) {
    mex.slv_adr = (byte) CONFIG_ADDRESS;
    mex.fcn = mod_def.RD_OBJ;
    if (idx_flag == true)
      mex.itm_adr = (short) (0x8000+1); // With Index
    else
      mex.itm_adr = 1;
    mex.itm_qty = 1; // Always 1 in case of Non-Array
    mex.l[0] = obj_instance;
	mex.w[0] = (short)obj_property;
	if (MasterTx(mex) == 0) {
	  val[0] = mex.s[0];
	  return 0;
	}
	else
	  return mex.b[0];
  }

  public int WriteObj(mod_ex mex, boolean idx_flag, int obj_instance, int obj_property, String val) {
    mex.slv_adr = (byte) CONFIG_ADDRESS;
    mex.fcn = mod_def.WR_OBJ;
    if (idx_flag == true)
      mex.itm_adr = (short) (0x8000+1); // With Index
    else
      mex.itm_adr = 1;
    mex.itm_qty = 1; // Always 1 in case of Non-Array
    mex.l[0] = obj_instance;
	mex.w[0] = (short)obj_property;
	mex.s[0] = val;
	if (MasterTx(mex) == 0)
		return 0;
	else
		return mex.b[0];
  }

  public boolean StrToBool(String val) {
	if (val.equals("1"))
	  return true;
	else
	  return false;
  }
  public String BoolToStr(boolean val) {
	if (val == true)
	  return "1";
	else
	  return "0";
  }

  public void SetProtocol(byte mod_protocol) {
	protocol = mod_protocol;
  }
  public int GetProtocol() {
	return protocol;
  }

  public void SetSlaveAddress(byte address) {
	cur_slv_adr = address;
  }

  public byte GetSlaveAddress() {
	return cur_slv_adr;
  }

// Constructor ///////////////////////////////////////////////////////////////////////////////////

  public mod_rxtx (InputStream is, OutputStream os) {
	this.dis = is;
	this.dos = os;
	rxBuf = new byte[BUFFER_SIZE];
	xxBuf = new byte[BUFFER_SIZE];
	txBuf = new byte[BUFFER_SIZE];
  }

// Public raw RX function
  public int ReadPacket(byte[] buf) throws IOException {
	return dis.read(buf); // Blocking call
  }

}
