/*
 * Tests mod_dev_t, whose calls report failures as -1 or an error number and set m_error, rather
 * than throwing. Each test builds a new bridge_stub on two free loopback ports: Port(0) speaks
 * Modbus TCP and Port(1) DF1 framing. The device is disconnected and the stub stopped after every
 * test, so writes never carry over.
 */
package modbus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.bridge_stub;

// The older API, mod_dev_t with mod_rxtx, against the bridge device stand-in
class mod_dev_t_test {

	bridge_stub stub;
	mod_dev_t dev = new mod_dev_t( );

	@BeforeEach
	void start( ) throws IOException {
		stub = new bridge_stub( "stubs/bridge.dat" );
		stub.Start( 0, 0 );
	}

	@AfterEach
	void stop( ) {
		dev.Disconnect( );
		stub.Stop( );
	}

	@Test
	void registersCoilsAndConfigOverTcp( ) {
		assertEquals( 0, dev.Connect( "localhost", stub.Port( 0 ), mod_def.PROT_TCP ) );
		assertEquals( 1234, dev.ReadReg16( 1, 100 ) );
		// One write fills registers 100 and 101 with 5 and 6, so 101 reads back 6.
		assertEquals( 0, dev.WriteReg16( 1, 100, new int[] { 5, 6 } ) );
		assertEquals( 6, dev.ReadReg16( 1, 101 ) );

		reg_pair_t rp = new reg_pair_t( );
		rp.float_op = true;
		rp.f = 3.5f;
		assertEquals( 0, dev.WriteRegPair( 1, 101, rp ) );
		// rp.f is cleared before the read, so 3.5f can only come back from registers 101–102.
		rp.f = 0;
		assertEquals( 0, dev.ReadRegPair( 1, 101, rp ) );
		assertEquals( 3.5f, rp.f );

		assertEquals( 1, dev.ReadCoil( 1, 1 ) );
		assertEquals( 0, dev.WriteCoil( 1, 2, 1 ) );
		assertEquals( 1, dev.ReadInp( 1, 2 ) );

		// WriteBasReg reports "SUCCESS" as text, while the Cfg writes return 0.
		assertEquals( "SUCCESS", dev.WriteBasReg( 1, 200, "21" ) );
		assertEquals( "21", dev.ReadBasReg( 1, 200 ) );
		// Config registers: 833 holds the unit count (2), 834 selects a unit index, and 837 and
		// 840 give the selected unit's address and instance. After selecting 1 the address is
		// "1:11"; after writing "0" the instance is 1001.
		assertEquals( 2, dev.ReadCfgInt( 833 ) );
		assertEquals( 0, dev.WriteCfgInt( 834, 1 ) );
		assertEquals( "1:11", dev.ReadCfgStr( 837 ) );
		assertEquals( 0, dev.WriteCfgStr( 834, "0" ) );
		assertEquals( "1001", dev.ReadCfgStr( 840 ) );
	}

	@Test
	void objectsOfTheSelectedUnitOverDf1( ) {
		assertEquals( 0, dev.Connect( "localhost", stub.Port( 1 ), mod_def.PROT_DF1 ) );
		// mod_dev_t's object calls carry no device instance, so selecting unit 1 (device 1002)
		// decides which objects are seen; instance 2 there is Filter Alarm.
		assertEquals( 0, dev.WriteCfgInt( 834, 1 ) );

		obj_param_t obj = new obj_param_t( );
		obj.instance = 2;
		obj.property = 77;
		assertEquals( 0, dev.ReadObj( obj ) );
		assertEquals( "Filter Alarm", obj.value );
		String val[] = new String[ 1 ];
		assertEquals( 0, dev.mxt.ReadObj( dev.mex, false, 2, 77, val ) );
		assertEquals( "Filter Alarm", val[ 0 ] );

		obj.property = 85;
		obj.value = "0";
		assertEquals( 0, dev.WriteObj( obj ) );
		// With index set, 1 is zero-based, so it picks the second object, the same Filter Alarm
		// that was just written.
		obj.index = true;
		obj.instance = 1;
		obj.value = "";
		assertEquals( 0, dev.ReadObj( obj ) );
		assertEquals( "0", obj.value );
	}

	@Test
	void errorsComeBackAsStatusCodes( ) {
		assertEquals( 0, dev.Connect( "localhost", stub.Port( 0 ), mod_def.PROT_TCP ) );
		// Register 999 holds no value, so the read gives -1 and m_error carries the device's
		// exception.
		assertEquals( -1, dev.ReadReg16( 1, 999 ) );
		assertEquals( mod_def.ILLEGAL_DATA_ADDRESS, dev.m_error );
		assertEquals( "Illegal Data Address", dev.GetError( ) );
		assertEquals( "ERROR: Illegal Data Address", dev.ReadBasReg( 1, 999 ) );

		obj_param_t obj = new obj_param_t( );
		obj.instance = 99;
		assertEquals( mod_def.ILLEGAL_OBJECT_INSTANCE, dev.ReadObj( obj ) );
		// The connection still serves reads after the device exceptions above.
		assertEquals( 1234, dev.ReadReg16( 1, 100 ) );
	}

	@Test
	void corruptOrEndedDf1Reply( ) throws IOException {
		assertEquals( 0, dev.Connect( "localhost", raw_peer.Start( raw_peer.CORRUPT_DF1 ), mod_def.PROT_DF1 ) );
		assertEquals( -1, dev.ReadReg16( 1, 100 ) );
		assertEquals( mod_def.DATA_RX_ERROR, dev.m_error );
		dev.Disconnect( );

		// the device ends the stream instead of replying
		assertEquals( 0, dev.Connect( "localhost", raw_peer.Start( ), mod_def.PROT_DF1 ) );
		// When the peer ends the stream, the read must give -1 within 3 s instead of blocking.
		assertEquals( -1, assertTimeoutPreemptively( Duration.ofSeconds( 3 ), ( ) -> dev.ReadReg16( 1, 100 ) ) );
	}
}
