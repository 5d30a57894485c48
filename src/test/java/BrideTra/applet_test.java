/*
 * Drives BrideTraApplet as a browser host would. Each test runs a bridge_stub on the Modbus TCP
 * port, builds the applet on the event thread and hands it an AppletStub whose code and document
 * base are one URL. It then calls init(), and the test checks what the Swing controls show.
 * Private controls are read by reflection, and combo contents are flattened to newline-joined
 * text. Selections and clicks go through ui(), so they run on the event thread under the applet's
 * lock. After each test stop() destroys the applet before stopping the device.
 */
package BrideTra;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import bacnet.bac;
import modbus.mod;
import stubs.bridge_stub;

// The applet as its host starts it: a file: code base, init(), the device stand-in on port 502
class applet_test {

	/**
	 * JUnit makes a fresh instance for every test, so both fields start null; startWithoutDevice
	 * sets stub only late, which is why stop() checks for null.
	 */
	bridge_stub stub;
	BrideTraApplet applet;

	bridge_stub device( ) throws IOException {
		return( device( "stubs/bridge.dat" ) );
	}

	bridge_stub device( String file ) throws IOException {
		bridge_stub s = new bridge_stub( file );
		// The DF1 listener gets port 0, a free port, since only the TCP port is fixed for the
		// applet to find.
		s.Start( mod.def.PORT_TCP, 0 );
		return( s );
	}

	void start( String code_base ) throws Exception {
		// invokeAndWait blocks until the constructor has run on the event thread, so applet is set
		// before setStub is called on it.
		SwingUtilities.invokeAndWait( ( ) -> applet = new BrideTraApplet( ) );
		// With no code base given, the working directory's file: URL is used;
		// httpCodeBaseConnectsToItsHost passes an http URL instead and expects the applet to reach
		// the device on that URL's host.
		URL url = code_base != null ? new URL( code_base ) : new File( "." ).getAbsoluteFile( ).toURI( ).toURL( );
		applet.setStub( new AppletStub( ) {
			public boolean isActive( ) { return true; }
			public URL getDocumentBase( ) { return url; }
			public URL getCodeBase( ) { return url; }
			// Every parameter reads as null and there is no applet context, so the applet runs on
			// its defaults.
			public String getParameter( String name ) { return null; }
			public AppletContext getAppletContext( ) { return null; }
			public void appletResize( int width, int height ) { }
		} );
		// init() runs on the test thread, and the tests assert right after it returns, so they
		// expect the connection and the combo lists to be in place by then.
		applet.init( );
	}

	@AfterEach
	void stop( ) {
		if( applet != null )
			applet.destroy( );
		// bridge_stub.Stop joins its listener threads, so the fixed port is free again for the
		// next test's device.
		if( stub != null )
			stub.Stop( );
	}

	@SuppressWarnings( "unchecked" )
	<T> T field( String name ) {
		try {
			Field f = BrideTraApplet.class.getDeclaredField( name );
			f.setAccessible( true );
			return( ( T ) f.get( applet ) );
		} catch( ReflectiveOperationException e ) {
			throw new IllegalStateException( e );
		}
	}

	/**
	 * Each item's toString is followed by a newline, so items 1001 and 1002 give "1001\n1002\n"
	 * and an empty combo gives "".
	 */
	String items( String box ) {
		JComboBox<?> b = field( box );
		StringBuilder s = new StringBuilder( );
		for( int i = 0; i < b.getItemCount( ); i++ )
			s.append( b.getItemAt( i ) ).append( '\n' );
		return( s.toString( ) );
	}

	// On the event thread, holding the applet as its own calls to the device do, so the status poll doesn't interleave
	void ui( Runnable r ) throws Exception {
		SwingUtilities.invokeAndWait( ( ) -> {
			synchronized( applet ) {
				r.run( );
			}
		} );
	}

	/**
	 * Only direct children of the content pane are searched, and the text must match exactly; no
	 * match gives null.
	 */
	JButton button( String text ) {
		for( Component c : applet.getContentPane( ).getComponents( ) )
			if( c instanceof JButton && ( ( JButton ) c ).getText( ).equals( text ) )
				return( ( JButton ) c );
		return( null );
	}

	/**
	 * Choosing the property and clicking Read happen in one ui() call, so no status poll runs
	 * between them. The value field is read only after invokeAndWait has returned, that is, after
	 * the click has been handled.
	 */
	String read( bac.prop p ) throws Exception {
		JComboBox<?> prop = field( "CbxProperty" );
		ui( ( ) -> {
			prop.setSelectedItem( p );
			button( "Read" ).doClick( );
		} );
		return( ( ( JTextField ) field( "EbxPropVal" ) ).getText( ) );
	}

	/**
	 * Asks the list's renderer for the component it would paint for that row, unselected and
	 * unfocused, so the text and colour are the ones a user sees.
	 */
	JLabel status( int row ) {
		JList<Object> list = field( "overallStatusList" );
		return( ( JLabel ) list.getCellRenderer( ).getListCellRendererComponent( list, list.getModel( ).getElementAt( row ), row, false, false ) );
	}

	/**
	 * Polls every 100 ms until the condition holds or ms has passed; for example, 3000 ms allows
	 * at most 30 sleeps. It then checks once more, so a condition that turns true at the last
	 * moment still passes.
	 */
	static void waitFor( BooleanSupplier done, int ms ) throws InterruptedException {
		for( int t = 0; t < ms && !done.getAsBoolean( ); t += 100 )
			Thread.sleep( 100 );
		assertTrue( done.getAsBoolean( ) );
	}

	@Test
	void startListsUnitsAndPollsTheirStatus( ) throws Exception {
		stub = device( );
		start( null );
		// One TCP connection is open to the device once init() has returned.
		assertEquals( 1, stub.Clients( ) );
		assertEquals( "1001\n1002\n", items( "CbxDevInstance" ) );
		assertEquals( bac.prop.values( ).length, ( ( JComboBox<?> ) field( "CbxProperty" ) ).getItemCount( ) );
		// Every unit starts as Offline; only the status poll changes that.
		assertEquals( "Address 1/10  Dev Instance 1001 Offline", status( 0 ).getText( ) );

		waitFor( ( ) -> status( 0 ).getText( ).endsWith( "Online" ), 3000 );
		// Color.equals compares RGB and alpha, so Online must be exactly the darker shade of pure
		// green.
		assertEquals( new Color( 0, 255, 0 ).darker( ), status( 0 ).getForeground( ) );
		assertEquals( "Address 1/11  Dev Instance 1002 Offline", status( 1 ).getText( ) );
		assertEquals( Color.BLACK, status( 1 ).getForeground( ) );
	}

	@Test
	void httpCodeBaseConnectsToItsHost( ) throws Exception {
		stub = device( );
		start( "http://localhost/" );
		assertEquals( "1001\n1002\n", items( "CbxDevInstance" ) );
	}

	@Test
	void choosingADeviceListsItsObjectsAndAddress( ) throws Exception {
		stub = device( );
		start( null );
		// The object's instance is right-aligned in seven characters, then the type abbreviation
		// is padded to four, then the name.
		assertEquals( "      1 : AI   : Zone Temp\n      2 : AV   : Setpoint\n      3 : BO   : Fan Command\n      4 : IVRW : Fan Speed\n", items( "CbxInstance" ) );
		assertEquals( "1/10", ( ( JTextField ) field( "EbxModAddr" ) ).getText( ) );

		JComboBox<?> dev = field( "CbxDevInstance" );
		ui( ( ) -> dev.setSelectedIndex( 1 ) );
		assertEquals( "      1 : AI   : Outside Temp\n      2 : BI   : Filter Alarm\n      3 : UVRO : Run Hours\n", items( "CbxInstance" ) );
		assertEquals( "1/11", ( ( JTextField ) field( "EbxModAddr" ) ).getText( ) );
	}

	@Test
	void deviceWithoutObjects( ) throws Exception {
		Path dat = Files.createTempFile( "bridge", ".dat" );
		// The unit with no objects (1003) comes first, so it is the one selected at start.
		// Switching back to it must empty the object list rather than keep the other unit's
		// entries.
		Files.writeString( dat, "unit | 1:12 | 1003 | 0\nunit | 1:10 | 1001 | 0\nobj | 1 | 0 | Zone Temp | Zone temperature sensor | 21.5\n" );
		stub = device( dat.toString( ) );
		start( null );
		assertEquals( "", items( "CbxInstance" ) );
		assertEquals( "1/12", ( ( JTextField ) field( "EbxModAddr" ) ).getText( ) );

		JComboBox<?> dev = field( "CbxDevInstance" );
		ui( ( ) -> dev.setSelectedIndex( 1 ) );
		assertEquals( "      1 : AI   : Zone Temp\n", items( "CbxInstance" ) );
		ui( ( ) -> dev.setSelectedIndex( 0 ) );
		assertEquals( "", items( "CbxInstance" ) );
		assertEquals( "1/12", ( ( JTextField ) field( "EbxModAddr" ) ).getText( ) );
	}

	@Test
	void readShowsTheChosenProperty( ) throws Exception {
		stub = device( );
		start( null );
		JComboBox<?> dev = field( "CbxDevInstance" );
		JComboBox<?> obj = field( "CbxInstance" );
		// Property UNITSX of the first object of device 1001, which mod_device_test also reads as
		// "62" through property 117.
		assertEquals( "62", read( bac.prop.UNITSX ) );
		ui( ( ) -> {
			dev.setSelectedIndex( 1 );
			obj.setSelectedIndex( 2 );
		} );
		// Index 2 of the second device is its third object, Run Hours.
		assertEquals( "Compressor run hours", read( bac.prop.DESCRIPTION ) );
	}

	@Test
	void writeSetsPresentValueOnly( ) throws Exception {
		stub = device( );
		start( null );
		JComboBox<?> prop = field( "CbxProperty" );
		JComboBox<?> obj = field( "CbxInstance" );
		JTextField val = field( "EbxPropVal" );
		// Write is expected to be enabled only for PRESENT_VALUE of a writable object. Index 3 is
		// Fan Speed, of type IVRW.
		assertFalse( button( "Write" ).isEnabled( ) );

		ui( ( ) -> {
			obj.setSelectedIndex( 3 );
			prop.setSelectedItem( bac.prop.PRESENT_VALUE );
		} );
		assertTrue( button( "Write" ).isEnabled( ) );
		ui( ( ) -> {
			val.setText( "5" );
			button( "Write" ).doClick( );
		} );
		// The written value is read back over a second, separate connection, so the device serves
		// two clients at once. Object 4 of device 1001, property 85, is the present value.
		mod.device d = new mod.device( );
		assertEquals( 0, d.Connect( "localhost", mod.def.PORT_TCP, mod.def.PROT_TCP ) );
		assertEquals( "5", d.ReadObjStr( 1001, 4, 85 ) );
		d.Disconnect( );

		ui( ( ) -> prop.setSelectedItem( bac.prop.OBJECT_NAME ) );
		assertFalse( button( "Write" ).isEnabled( ) );
	}

	@Test
	void deviceExceptionIsShownAndClearedWithTheConnectionKept( ) throws Exception {
		stub = device( );
		start( null );
		JLabel err = field( "errorLabel" );
		// HIGH_LIMIT is not a property this object has, so the device answers
		// ILLEGAL_DATA_ADDRESS.
		read( bac.prop.HIGH_LIMIT );
		assertTrue( err.isVisible( ) );
		assertEquals( "ILLEGAL_DATA_ADDRESS", err.getText( ) );
		assertEquals( Color.RED, err.getForeground( ) );

		assertEquals( "21.5", read( bac.prop.PRESENT_VALUE ) );
		// A device exception leaves the one connection open, and the label must hide itself within
		// 8 s.
		assertEquals( 1, stub.Clients( ) );
		waitFor( ( ) -> !err.isVisible( ), 8000 );
	}

	@Test
	void otherErrorDropsTheConnectionAndReconnects( ) throws Exception {
		stub = device( );
		start( null );
		JLabel err = field( "errorLabel" );
		// Stopping the device closes the applet's socket, so its next poll fails and shows an
		// error. The new device then listens on the same port for the reconnect.
		stub.Stop( );
		waitFor( ( ) -> err.isVisible( ), 3000 );
		stub = device( );
		waitFor( ( ) -> stub.Clients( ) == 1, 8000 );
		assertEquals( "21.5", read( bac.prop.PRESENT_VALUE ) );
	}

	@Test
	void startWithoutDevice( ) throws Exception {
		start( null );
		JLabel err = field( "errorLabel" );
		assertTrue( err.isVisible( ) );
		assertEquals( "Cannot connect to target", err.getText( ) );
		// With no connection, both device and object lists hold the single entry "None Available",
		// while the property list is still filled.
		assertEquals( "None Available\n", items( "CbxDevInstance" ) );
		assertEquals( "None Available\n", items( "CbxInstance" ) );
		assertEquals( bac.prop.values( ).length, ( ( JComboBox<?> ) field( "CbxProperty" ) ).getItemCount( ) );

		// the reconnect task runs
		stub = device( );
		waitFor( ( ) -> stub.Clients( ) == 1, 5000 );
	}

	@Test
	void destroyDisconnectsAndStopsReconnecting( ) throws Exception {
		stub = device( );
		start( null );
		assertEquals( 1, stub.Clients( ) );
		applet.destroy( );
		// the one-second timer is stopped: a cancelled Timer refuses new tasks
		assertThrows( IllegalStateException.class, ( ) -> applet.err_tmr.schedule( new TimerTask( ) { public void run( ) { } }, 1000 ) );
		// The connection must close within 2 s and stay closed for 2.5 s more, longer than the
		// one-second timer period, so no reconnect follows destroy().
		waitFor( ( ) -> stub.Clients( ) == 0, 2000 );
		Thread.sleep( 2500 );
		assertEquals( 0, stub.Clients( ) );
	}
}
