/*
 * Tests mod.device, which throws IOException named after the error and keeps the connection for
 * device exceptions. Setup connects over Modbus TCP to a new bridge_stub built from
 * stubs/bridge.dat, so every test starts from the file's values. Tests that need DF1 framing or a
 * raw_peer disconnect first and connect again. Register 100 on slave 1 starts at 1234, and several
 * tests read it to show the connection still works.
 */
package modbus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.bridge_stub;

// mod.device against the bridge device stand-in (stubs/bridge.dat)
class mod_device_test {

	bridge_stub stub;
	mod.device dev = new mod.device( );

	@BeforeEach
	void start( ) throws IOException {
		stub = new bridge_stub( "stubs/bridge.dat" );
		stub.Start( 0, 0 );
		// Asserting the connect here makes every test fail at once if the device can't be reached.
		assertEquals( 0, dev.Connect( "localhost", stub.Port( 0 ), mod.def.PROT_TCP ) );
	}

	@AfterEach
	void stop( ) {
		dev.Disconnect( );
		stub.Stop( );
	}

	@Test
	void connectDisconnectAndRefused( ) throws IOException {
		assertTrue( dev.IsConnected( ) );
		assertEquals( mod.def.PROT_TCP, dev.GetProtocol( ) );
		assertEquals( 0, dev.SetTimeout( 500 ) );
		dev.Disconnect( );
		assertFalse( dev.IsConnected( ) );

		// nothing listens on port 1 (a freed ephemeral port could be taken by the client's own bind)
		assertEquals( -1, dev.Connect( "localhost", 1, mod.def.PROT_TCP ) );
		assertFalse( dev.IsConnected( ) );
	}

	@Test
	void df1FramingWithDleInData( ) throws IOException {
		dev.Disconnect( );
		assertEquals( 0, dev.Connect( "localhost", stub.Port( 1 ), mod.def.PROT_DF1 ) );
		assertEquals( mod.def.PROT_DF1, dev.GetProtocol( ) );
		// Register 201 holds 0x10, the DLE byte, so the reply's data contains DLE, which must be
		// doubled on the wire and undone by the client. 0x1010 needs this for both bytes.
		assertEquals( 0x10, dev.ReadReg16( 1, 201 ) );
		dev.WriteReg16( 1, 201, 0x1010 );
		assertEquals( 0x1010, dev.ReadReg16( 1, 201 ) );
		assertEquals( "1:10", dev.ReadCfgStr( 837 ) );
	}

	@Test
	void registers16AndPairs( ) throws IOException {
		assertEquals( 1234, dev.ReadReg16( 1, 100 ) );
		dev.WriteReg16( 1, 100, 0xfffe );
		// 0xfffe comes back unsigned, not as -2. The input-register read sees the value written to
		// the holding register because the stub keeps both in one table.
		assertEquals( 0xfffe, dev.ReadRegInp16( 1, 100 ) );

		dev.WriteReg16( 1, 100, new int[] { 7, 8, 9 }, 3 );
		short w[] = new short[ 3 ];
		dev.ReadReg16( 1, 100, w, 3 );
		assertArrayEquals( new short[] { 7, 8, 9 }, w );

		mod.regOp32 rop = new mod.regOp32( );
		// With big_endian, the high word 0x1234 goes to register 101 and 0x5678 to 102. Reading
		// the same pair with big_endian false takes 101 as the low word, giving 0x56781234.
		rop.big_endian = true;
		rop.i = 0x12345678;
		dev.WriteRegPair( 1, 101, rop );
		assertEquals( 0x1234, dev.ReadReg16( 1, 101 ) );
		assertEquals( 0x5678, dev.ReadReg16( 1, 102 ) );
		rop.big_endian = false;
		dev.ReadRegPair( 1, 101, rop );
		assertEquals( 0x56781234, rop.i );

		rop.float_op = true;
		rop.f = -21.5f;
		dev.WriteRegPair( 1, 101, rop );
		rop.f = 0;
		dev.ReadRegInpPair( 1, 101, rop );
		assertEquals( -21.5f, rop.f );
	}

	@Test
	void coilsAndInputs( ) throws IOException {
		assertEquals( 1, dev.ReadCoil( 1, 1 ) );
		assertEquals( 0, dev.ReadInp( 1, 2 ) );
		// Coils, inputs and registers of one number share a value in the stub. Setting coil 2
		// therefore shows on input 2, and clearing coil 1 makes register 1 read 0.
		dev.WriteCoil( 1, 2, 1 );
		assertEquals( 1, dev.ReadInp( 1, 2 ) );
		dev.WriteCoil( 1, 1, 0 );
		assertEquals( 0, dev.ReadCoil( 1, 1 ) );
		assertEquals( 0, dev.ReadReg16( 1, 1 ) );
	}

	@Test
	void relayedToTargetAddress( ) throws IOException {
		byte ip[] = { 127, 0, 0, 2 };
		assertEquals( 555, dev.ReadReg16MTCP( 1, 100, ip ) );
		dev.WriteReg16MTCP( 1, 100, ip, new int[] { 556 }, 1 );
		assertEquals( 556, dev.ReadRegInp16MTCP( 1, 100, ip ) );
		assertEquals( 1234, dev.ReadReg16( 1, 100 ) );

		dev.WriteCoilMTCP( 1, 100, ip, 0 );
		assertEquals( 0, dev.ReadCoilMTCP( 1, 100, ip ) );
		assertEquals( 0, dev.ReadInpMTCP( 1, 100, ip ) );

		mod.regOp32 rop = new mod.regOp32( );
		// Under a new regOp32's word order, the low word 0x0001 lands in register 101, which then
		// reads 1.
		rop.i = 0x00020001;
		dev.WriteRegPairMTCP( 1, 101, ip, rop );
		assertEquals( 1, dev.ReadReg16MTCP( 1, 101, ip ) );
		rop.i = 0;
		dev.ReadRegPairMTCP( 1, 101, ip, rop );
		assertEquals( 0x00020001, rop.i );
		dev.ReadRegInpPairMTCP( 1, 101, ip, rop );
		assertEquals( 0x00020001, rop.i );

		assertThrows( IOException.class, ( ) -> dev.ReadReg16MTCP( 1, 100, new byte[] { 127, 0, 0, 3 } ) );
	}

	@Test
	void stringAndConfigRegisters( ) throws IOException {
		assertEquals( 1234, dev.ReadRegInt( 1, 100 ) );
		// A value written as the string "99" reads back as the number 99, and the int 18 reads
		// back as the string "18".
		dev.WriteReg( 1, 200, "99" );
		assertEquals( 99, dev.ReadReg16( 1, 200 ) );
		dev.WriteReg( 1, 200, 18 );
		assertEquals( "18", dev.ReadRegStr( 1, 200 ) );

		String s[] = new String[ 3 ];
		dev.ReadRegStr( 1, 100, s, 3 );
		assertArrayEquals( new String[] { "1234", "0", "0" }, s );
		// Registers are read in the order listed, not in address order, so 200 fills s[0].
		dev.ReadRegList( 1, new int[] { 200, 100 }, s, 2 );
		assertEquals( "18", s[ 0 ] );
		assertEquals( "1234", s[ 1 ] );

		assertEquals( 2, dev.ReadCfgInt( 833 ) );
		dev.WriteCfg( 834, 1 );
		assertEquals( "1:11", dev.ReadCfgStr( 837 ) );
		assertEquals( 1002, dev.ReadCfgInt( 840 ) );
		// The stub answers unit i's status at register (i+1)*1000+401, e.g. 2401 for unit 1 (sent
		// as address 2400). Unit 1 reads 1 and unit 0 reads 0.
		assertEquals( 1, dev.ReadReg16( mod.device.CONFIG_ADDRESS, mod.RegIdx( 1, 401 ) ) );
		dev.WriteCfg( 834, "0" );
		assertEquals( 1001, dev.ReadCfgInt( 840 ) );
		assertEquals( 0, dev.ReadReg16( mod.device.CONFIG_ADDRESS, mod.RegIdx( 0, 401 ) ) );
	}

	@Test
	void objectsByInstanceAndByIndex( ) throws IOException {
		// The X calls take a unit index and an object index, both zero-based. Property 0xFF00
		// gives the object count: 4 for unit 0 and 3 for unit 1.
		assertEquals( 4, dev.ReadObjIntX( 0, 0, 0xFF00 ) );
		assertEquals( 3, dev.ReadObjIntX( 1, 0, 0xFF00 ) );
		assertEquals( "Run Hours", dev.ReadObjStrX( 1, 2, 77 ) );
		assertEquals( 19, dev.ReadObjIntX( 0, 3, 79 ) );
		assertEquals( "62", dev.ReadObjStr( 1001, 1, 117 ) );

		// Object instances are looked up per device: writing 9.75 to instance 1 of device 1002
		// leaves instance 1 of device 1001 at 21.5.
		dev.WriteObj( 1001, 4, 85, 7 );
		assertEquals( 7, dev.ReadObjInt( 1001, 4, 85 ) );
		dev.WriteObj( 1002, 1, 85, "9.75" );
		assertEquals( "9.75", dev.ReadObjStrX( 1, 0, 85 ) );
		assertEquals( "21.5", dev.ReadObjStr( 1001, 1, 85 ) );
	}

	@Test
	void replyInPiecesAndCorruptFrame( ) throws IOException {
		dev.Disconnect( );
		// a Modbus TCP reply (1234) that arrives in two pieces
		assertEquals( 0, dev.Connect( "localhost", raw_peer.Start( new byte[] { 0, 0, 0, 0, 0, 5, 1, 3 }, new byte[] { 2, 0x04, ( byte ) 0xd2 } ), mod.def.PROT_TCP ) );
		assertEquals( 1234, dev.ReadReg16( 1, 100 ) );
		dev.Disconnect( );

		assertEquals( 0, dev.Connect( "localhost", raw_peer.Start( raw_peer.CORRUPT_DF1 ), mod.def.PROT_DF1 ) );
		assertEquals( "RX_PACKET_CORRUPT", assertThrows( IOException.class, ( ) -> dev.ReadReg16( 1, 100 ) ).getMessage( ) );
	}

	@Test
	void deviceExceptionsKeepTheConnection( ) throws IOException {
		// GetError keeps the name of the last device exception.
		assertEquals( "ILLEGAL_DATA_ADDRESS", assertThrows( IOException.class, ( ) -> dev.ReadReg16( 1, 999 ) ).getMessage( ) );
		assertEquals( "ILLEGAL_DATA_ADDRESS", dev.GetError( ) );
		// An unknown device instance and an object index past the end both give
		// ILLEGAL_OBJECT_INSTANCE. A property the object lacks gives ILLEGAL_DATA_ADDRESS, and
		// unit index 5 is out of range.
		assertEquals( "ILLEGAL_OBJECT_INSTANCE", assertThrows( IOException.class, ( ) -> dev.ReadObjStr( 9999, 1, 85 ) ).getMessage( ) );
		assertEquals( "ILLEGAL_OBJECT_INSTANCE", assertThrows( IOException.class, ( ) -> dev.ReadObjStrX( 0, 9, 85 ) ).getMessage( ) );
		assertEquals( "ILLEGAL_DATA_ADDRESS", assertThrows( IOException.class, ( ) -> dev.ReadObjStr( 1001, 1, 104 ) ).getMessage( ) );
		assertEquals( "ILLEGAL_DATA_VALUE", assertThrows( IOException.class, ( ) -> dev.WriteCfg( 834, 5 ) ).getMessage( ) );
		// a reply that is no number
		assertEquals( "ILLEGAL_DATA_VALUE", assertThrows( IOException.class, ( ) -> dev.ReadCfgInt( 837 ) ).getMessage( ) );
		assertTrue( dev.IsConnected( ) );
		assertEquals( 1234, dev.ReadReg16( 1, 100 ) );
	}
}
