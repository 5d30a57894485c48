/*
 * Stand-in for the BACnet/Modbus bridge device, which is hardware that can't be had here.
 * It answers the frames of the modbus library (Modbus TCP and DF1 framing, the plain Modbus
 * functions, the bridge's string, config and BACnet object functions and the relayed MTCP ones)
 * from a plain text data file; writes change what later reads return.
 * Start: java stubs/bridge_stub.java stubs/bridge.dat [tcp port] [df1 port]
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class bridge_stub {

	// Error numbers, as in modbus.mod.err
	static final int ILLEGAL_FUNCTION = 1;
	static final int ILLEGAL_DATA_ADDRESS = 2;
	static final int ILLEGAL_DATA_VALUE = 3;
	static final int ILLEGAL_OBJECT_INSTANCE = 15;

	// Config registers of slave 255, as in dravirio.bas_def
	static final String CONFIG_TABLE = "255";
	static final int REG_UNIT_STATUS = 401;
	static final int REG_UNIT_QTY = 833;
	static final int REG_UNIT_IDX = 834;
	static final int REG_UNIT_ADDR = 837;
	static final int REG_UNIT_INSTANCE = 840;

	// Object properties, as in bacnet.bac_def
	static final int BAC_OBJ_QTY = 0xFF00;
	static final int OBJECT_IDENTIFIER = 75;

	static final int DLE = 0x10;
	static final int STX = 0x02;
	static final int ETX = 0x03;

	static class unit_t {
		String address;
		int instance;
		int status;
		List<Map<Integer, String>> objs = new ArrayList<>( );
	}

	static class dev_error extends Exception {
		final int code;

		dev_error( int code ) {
			this.code = code;
		}
	}

	final List<unit_t> units = new ArrayList<>( );
	final Map<String, Map<Integer, String>> tables = new HashMap<>( );
	final List<ServerSocket> servers = new ArrayList<>( );
	final List<Socket> clients = new ArrayList<>( );
	final List<Thread> listeners = new ArrayList<>( );
	int unit_idx = 0;

	/*
	 * Data file lines, fields split by '|':
	 *   unit | modbus address | device instance | status (0 online)
	 *   obj  | instance | type | name | description | present value    (an object of the last unit)
	 *   prop | property | value                                         (a property of the last object)
	 *   reg  | slave, or relay target ip/slave | register | value
	 */
	public bridge_stub( String file ) throws IOException {
		unit_t u = null;
		Map<Integer, String> o = null;

		for( String line : Files.readAllLines( Paths.get( file ) ) ) {
			String f[] = line.split( "\\|" );

			for( int i = 0; i < f.length; i++ )
				f[ i ] = f[ i ].trim( );

			switch( f[ 0 ] ) {
				case "unit":
					u = new unit_t( );
					u.address = f[ 1 ];
					u.instance = Integer.parseInt( f[ 2 ] );
					u.status = Integer.parseInt( f[ 3 ] );
					units.add( u );
					break;
				case "obj":
					o = new HashMap<>( );
					o.put( OBJECT_IDENTIFIER, f[ 1 ] );
					o.put( 79, f[ 2 ] );
					o.put( 77, f[ 3 ] );
					o.put( 28, f[ 4 ] );
					o.put( 85, f[ 5 ] );
					u.objs.add( o );
					break;
				case "prop":
					o.put( Integer.parseInt( f[ 1 ] ), f[ 2 ] );
					break;
				case "reg":
					tables.computeIfAbsent( f[ 1 ], k -> new HashMap<>( ) ).put( Integer.parseInt( f[ 2 ] ), f[ 3 ] );
					break;
			}
		}
	}

	public static void main( String args[] ) throws IOException {
		bridge_stub dev = new bridge_stub( args.length > 0 ? args[ 0 ] : "stubs/bridge.dat" );
		dev.Start( args.length > 1 ? Integer.parseInt( args[ 1 ] ) : 502, args.length > 2 ? Integer.parseInt( args[ 2 ] ) : 5001 );
		System.out.println( "bridge stand-in: Modbus TCP on port " + dev.Port( 0 ) + ", DF1 on port " + dev.Port( 1 ) );
	}

	// Listen on the loopback address; port 0 takes a free one
	public void Start( int tcp_port, int df1_port ) throws IOException {
		Listen( tcp_port, true );
		Listen( df1_port, false );
	}

	public int Port( int server ) {
		return( servers.get( server ).getLocalPort( ) );
	}

	public int Clients( ) {
		synchronized( clients ) {
			return( clients.size( ) );
		}
	}

	public void Stop( ) {
		for( ServerSocket ss : servers )
			try { ss.close( ); } catch( IOException e ) { }

		synchronized( clients ) {
			for( Socket s : clients )
				try { s.close( ); } catch( IOException e ) { }
		}

		// a port is free again once the thread blocked in its accept has ended
		for( Thread t : listeners )
			try { t.join( ); } catch( InterruptedException e ) { }
	}

	private void Listen( int port, boolean tcp ) throws IOException {
		ServerSocket ss = new ServerSocket( port, 8, InetAddress.getLoopbackAddress( ) );
		servers.add( ss );

		Thread t = new Thread( ( ) -> {
			try {
				while( true ) {
					Socket s = ss.accept( );

					synchronized( clients ) {
						clients.add( s );
					}

					Thread w = new Thread( ( ) -> Serve( s, tcp ) );
					w.setDaemon( true );
					w.start( );
				}
			} catch( IOException e ) {
			}
		} );
		listeners.add( t );
		t.start( );
	}

	private void Serve( Socket s, boolean tcp ) {
		try {
			InputStream in = new BufferedInputStream( s.getInputStream( ) );

			while( true ) {
				byte hdr[] = null;
				byte pdu[];

				if( tcp ) {
					hdr = in.readNBytes( 6 );
					if( hdr.length < 6 )
						break;
					int len = ( ( hdr[ 4 ] & 0xff ) << 8 ) | ( hdr[ 5 ] & 0xff );
					pdu = in.readNBytes( len );
					if( pdu.length < len )
						break;
				} else
					if( ( pdu = ReadDf1( in ) ) == null )
						break;

				byte rsp[];

				synchronized( this ) {
					rsp = Answer( pdu );
				}

				if( pdu[ 0 ] == 0 )
					continue; // broadcast: no reply

				ByteArrayOutputStream f = new ByteArrayOutputStream( );

				if( tcp ) {
					f.write( hdr, 0, 4 );
					f.write( rsp.length >> 8 );
					f.write( rsp.length );
					f.write( rsp );
				} else {
					f.write( DLE );
					f.write( STX );
					for( byte b : rsp ) {
						if( b == DLE )
							f.write( DLE );
						f.write( b );
					}
					f.write( DLE );
					f.write( ETX );
				}

				// The whole reply in one write
				s.getOutputStream( ).write( f.toByteArray( ) );
			}
		} catch( IOException e ) {
		} finally {
			synchronized( clients ) {
				clients.remove( s );
			}
			try { s.close( ); } catch( IOException e ) { }
		}
	}

	// DLE STX, data with each DLE doubled, DLE ETX
	private static byte[] ReadDf1( InputStream in ) throws IOException {
		int c = 0, last;

		do {
			last = c;
			if( ( c = in.read( ) ) < 0 )
				return( null );
		} while( last != DLE || c != STX );

		ByteArrayOutputStream b = new ByteArrayOutputStream( );
		last = 0;

		while( ( c = in.read( ) ) >= 0 ) {
			if( last == DLE ) {
				if( c == ETX )
					return( b.toByteArray( ) );
				b.write( c );
				last = 0;
			} else
				if( c == DLE )
					last = DLE;
				else
					b.write( c );
		}

		return( null );
	}

	private static int Word( byte p[], int at ) {
		return( ( ( p[ at ] & 0xff ) << 8 ) | ( p[ at + 1 ] & 0xff ) );
	}

	private static int Long( byte p[], int at ) {
		return( ( Word( p, at ) << 16 ) | Word( p, at + 2 ) );
	}

	private static int Num( String val ) throws dev_error {
		try {
			return( Integer.decode( val ) );
		} catch( NumberFormatException e ) {
			throw new dev_error( ILLEGAL_DATA_VALUE );
		}
	}

	// NUL-terminated strings from p[at] on
	private static List<String> Strings( byte p[], int at, int qty ) {
		List<String> l = new ArrayList<>( );

		while( l.size( ) < qty && at < p.length ) {
			int end = at;
			while( end < p.length && p[ end ] != 0 )
				end++;
			l.add( new String( p, at, end - at, StandardCharsets.ISO_8859_1 ) );
			at = end + 1;
		}

		return( l );
	}

	private static void PutStr( ByteArrayOutputStream r, String s ) {
		r.writeBytes( s.getBytes( StandardCharsets.ISO_8859_1 ) );
		r.write( 0 );
	}

	private String Get( String table, int reg ) throws dev_error {
		if( table.equals( CONFIG_TABLE ) ) {
			unit_t u = units.get( unit_idx );

			switch( reg ) {
				case REG_UNIT_QTY: return( Integer.toString( units.size( ) ) );
				case REG_UNIT_IDX: return( Integer.toString( unit_idx ) );
				case REG_UNIT_ADDR: return( u.address );
				case REG_UNIT_INSTANCE: return( Integer.toString( u.instance ) );
			}

			for( int i = 0; i < units.size( ); i++ )
				if( reg == ( i + 1 ) * 1000 + REG_UNIT_STATUS )
					return( Integer.toString( units.get( i ).status ) );
		}

		return( Table( table, reg ).get( reg ) );
	}

	private void Set( String table, int reg, String val ) throws dev_error {
		if( table.equals( CONFIG_TABLE ) && reg == REG_UNIT_IDX ) {
			int idx = Num( val );

			if( idx < 0 || idx >= units.size( ) )
				throw new dev_error( ILLEGAL_DATA_VALUE );

			unit_idx = idx;
			return;
		}

		Table( table, reg ).put( reg, val );
	}

	// The table that holds the register; a register no table holds answers ILLEGAL_DATA_ADDRESS
	private Map<Integer, String> Table( String table, int reg ) throws dev_error {
		Map<Integer, String> t = tables.get( table );

		if( t == null || !t.containsKey( reg ) )
			throw new dev_error( ILLEGAL_DATA_ADDRESS );

		return( t );
	}

	private byte[] Answer( byte p[] ) {
		int slv = p[ 0 ] & 0xff;
		int fcn = p[ 1 ] & 0xff;
		int adr = Word( p, 2 );
		int reg = adr + 1;
		ByteArrayOutputStream r = new ByteArrayOutputStream( );
		r.write( slv );
		r.write( fcn );

		// The relayed functions 115-120 are 1-4, 5 and 16 with the target's IPv4 address appended
		int base = fcn < 115 ? fcn : fcn == 119 ? 5 : fcn == 120 ? 16 : fcn - 114;
		String table = Integer.toString( slv );

		try {
			if( fcn >= 115 && fcn <= 120 ) {
				int at = base == 16 ? 7 + Word( p, 4 ) * 2 : 6;
				table = InetAddress.getByAddress( new byte[] { p[ at ], p[ at + 1 ], p[ at + 2 ], p[ at + 3 ] } ).getHostAddress( ) + "/" + slv;
			}

			// Quantities are not checked here. Modbus allows 1 to 2000 bits or 1 to 125 registers
			// and answers ILLEGAL_DATA_VALUE outside that range, while this stub answers any
			// count, and a count of zero gives an empty reply.
			switch( base ) {
				case 1:
				case 2: {
					int qty = Word( p, 4 );
					byte bits[] = new byte[ ( qty + 7 ) / 8 ];
					for( int i = 0; i < qty; i++ )
						if( Num( Get( table, reg + i ) ) != 0 )
							bits[ i / 8 ] |= 1 << ( i % 8 );
					r.write( bits.length );
					r.writeBytes( bits );
					break;
				}
				case 3:
				case 4: {
					int qty = Word( p, 4 );
					r.write( qty * 2 );
					for( int i = 0; i < qty; i++ ) {
						int v = Num( Get( table, reg + i ) );
						r.write( v >> 8 );
						r.write( v );
					}
					break;
				}
				case 5:
					// Any value but 0xFF00 is stored as off here. Modbus accepts only 0xFF00 and
					// 0x0000 and answers ILLEGAL_DATA_VALUE for any other value.
					Set( table, reg, Word( p, 4 ) == 0xff00 ? "1" : "0" );
					r.write( p, 2, 4 );
					break;
				case 16:
					// The byte count at p[6] is ignored and values are taken from offset 7 for the
					// quantity given. Modbus also requires the byte count to be twice the
					// quantity, and the quantity to be at most 123.
					for( int i = 0; i < Word( p, 4 ); i++ )
						Set( table, reg + i, Integer.toString( Word( p, 7 + i * 2 ) ) );
					r.write( p, 2, 4 );
					break;
				case 100:
				case 102: {
					int qty = Word( p, 4 );
					r.write( p, 2, 4 );
					for( int i = 0; i < qty; i++ )
						PutStr( r, Get( table, fcn == 100 ? reg + i : Word( p, 6 + i * 2 ) ) );
					break;
				}
				case 101: {
					List<String> vals = Strings( p, 6, Word( p, 4 ) );
					for( int i = 0; i < vals.size( ); i++ )
						Set( table, reg + i, vals.get( i ) );
					r.write( p, 2, 4 );
					break;
				}
				case 106:
				case 107:
					String val = ObjProp( p, fcn, ( adr & 0x8000 ) != 0 );
					if( fcn == 106 ) {
						r.write( 1 );
						PutStr( r, val );
					} else
						r.write( p, 2, 2 );
					break;
				default:
					throw new dev_error( ILLEGAL_FUNCTION );
			}
		} catch( dev_error e ) {
			return( new byte[] { ( byte ) slv, ( byte ) ( fcn | 0x80 ), ( byte ) e.code } );
		} catch( IOException | RuntimeException e ) {
			return( new byte[] { ( byte ) slv, ( byte ) ( fcn | 0x80 ), ILLEGAL_DATA_VALUE } );
		}

		return( r.toByteArray( ) );
	}

	/*
	 * mod.device sends: device instance (or unit index), object instance (or object index), property.
	 * mod_dev_t sends:  object instance (or object index), property; the unit is the one selected by 834.
	 * Returns the value read, or null after a write.
	 */
	private String ObjProp( byte p[], int fcn, boolean by_index ) throws dev_error {
		int first = Long( p, 4 );
		unit_t u = null;
		int obj;
		int at;

		for( unit_t d : units )
			if( d.instance == first )
				u = d;

		if( fcn == 106 ? p.length >= 14 : ( u != null && !by_index ) ) {
			if( by_index )
				u = first >= 0 && first < units.size( ) ? units.get( first ) : null;
			obj = Long( p, 8 );
			at = 12;
		} else {
			u = units.get( unit_idx );
			obj = first;
			at = 8;
		}

		if( u == null )
			throw new dev_error( ILLEGAL_OBJECT_INSTANCE );

		int prop = Word( p, at );

		if( by_index && prop == BAC_OBJ_QTY && fcn == 106 )
			return( Integer.toString( u.objs.size( ) ) );

		Map<Integer, String> o = null;

		if( by_index )
			o = obj >= 0 && obj < u.objs.size( ) ? u.objs.get( obj ) : null;
		else
			for( Map<Integer, String> m : u.objs )
				if( m.get( OBJECT_IDENTIFIER ).equals( Integer.toString( obj ) ) )
					o = m;

		if( o == null )
			throw new dev_error( ILLEGAL_OBJECT_INSTANCE );

		if( !o.containsKey( prop ) )
			throw new dev_error( ILLEGAL_DATA_ADDRESS );

		if( fcn == 106 )
			return( o.get( prop ) );

		o.put( prop, Strings( p, at + 2, 1 ).get( 0 ) );
		return( null );
	}
}
