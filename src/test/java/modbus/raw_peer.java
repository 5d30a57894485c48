package modbus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

// A peer on the loopback address that answers its one client's first request with the given pieces
// of bytes, 100 ms apart, then ends its output (none given: it ends the stream instead of replying)
class raw_peer {

	// DF1 reply to a read of one holding register, with a DLE that escapes nothing before DLE ETX
	static final byte CORRUPT_DF1[] = { 0x10, 0x02, 1, 3, 2, 0, 7, 0x10, 5, 0x10, 0x03 };

	static int Start( byte[]... pieces ) throws IOException {
		// Backlog 1 on the loopback address. Port 0 takes a free one.
		ServerSocket ss = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress( ) );
		Thread t = new Thread( ( ) -> {
			try( ss; Socket s = ss.accept( ) ) {
				// Only the first request is read, in one read of up to 512 bytes. A later request
				// gets no answer.
				s.getInputStream( ).read( new byte[ 512 ] );
				for( byte p[] : pieces ) {
					s.getOutputStream( ).write( p );
					Thread.sleep( 100 );
				}
				s.shutdownOutput( );
				s.getInputStream( ).read( ); // until the client closes
			} catch( IOException | InterruptedException e ) {
			}
		} );
		// A daemon thread, so a peer left waiting never keeps the JVM running.
		t.setDaemon( true );
		t.start( );
		// Bound before returning, so the client can connect at once.
		return( ss.getLocalPort( ) );
	}
}
