/*
 * Implements a Modbus master that talks to one remote unit over a TCP socket. Each message is
 * framed either as Modbus TCP with an MBAP header or as DF1 with DLE stuffing. For each call,
 * device fills one shared packet with slave, function, address and data and hands it to
 * transfer.MasterTx. MasterTx encodes and frames the request, writes it, collects and unframes the
 * reply, and decodes it back into the same packet. Beside the standard read and write codes it
 * handles codes of 100 and up that carry NUL-terminated strings, register lists, 32-bit values and
 * object properties. Failures surface as an IOException whose message is an err constant name,
 * while connection setup reports -1.
 */
package modbus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Holds no state itself: error codes, constants, the packet and framing classes, the public device
 * client and the RegIdx helper are all nested here.
 */
public class mod {

    /**
     * Error codes as they arrive in a Modbus exception reply, plus local receive and transmit
     * failures. MasterTx and WaitPacket throw IOException with one of these constant names as the
     * message, so callers can map it back with getObj. The numbers match the error bytes in def.
     */
    public static enum err {

        UNKNOWN_ERROR( "Unknown Error", 0 ),                 // Unknown error code
        ILLEGAL_FUNCTION( "Illegal Function", 1 ),         // Illegal function code
        ILLEGAL_DATA_ADDRESS( "Illegal Data Address", 2 ),     // Illegal address
        ILLEGAL_DATA_VALUE( "Illegal Data Value", 3 ),       // Illegal data value
        SLAVE_DEVICE_FAILURE( "Slave Device Failure", 4 ),    // Slave device failure
        ACKNOWLEDGE( "Acknowledge", 5 ),                // Acknowledge
        SLAVE_DEVICE_BUSY( "Slave Device Busy", 6 ),        // Slave device busy
        NEGATIVE_ACKNOWLEDGE( "Negative Acknowledge", 7 ),    // Negative acknowledge
        MEMORY_PARITY_ERROR( "Memory Parity Error", 8 ),     // Memory parity error
        GATEWAY_NO_PATH( "Gateway No Path", 10 ),              // Gateway path unavailable
        GATEWAY_TIMEOUT( "Gateway Timeout", 11 ),             // Gateway target device failed to respond
        RX_PACKET_CORRUPT( "RX Packet Corrupt", 12 ),   // Rx Packet Corruption detected
        DATA_RX_ERROR( "RX Data Error", 13 ),   // Rx Data error
        DATA_TX_ERROR( "TX Data Error", 14 ),   // Tx Data error
        ILLEGAL_OBJECT_INSTANCE( "Illegal Object Instance", 15 );   // Illegal Object Instance

        /**
         * Display text and numeric code, set once by the constructor and never changed afterwards.
         */
        private String enum_txt = "";
        private int enum_val = 0;

        err( String txt, int val ) {
            enum_txt = txt;
            enum_val = val;
        }

        public int getEnum( ) {
            return enum_val;
        }

        public String getText( ) {
            return enum_txt;
        }

        /**
         * Reverse lookup by number, scanning values() in order; a code with no constant, such as 9
         * or 16, yields "UNKNOWN_ERROR", as does 0 itself.
         */
        public static String getName( int eval ) {
            for( err e : err.values( ) )
                if( e.enum_val == eval )
                    return e.name( );

            return UNKNOWN_ERROR.name( );
        }

        /**
         * Maps an exception message back to its constant; any string that is not an exact constant
         * name falls to UNKNOWN_ERROR. Enum.valueOf throws NullPointerException for null, which
         * this catch does not cover.
         */
        public static err getObj( String val ) {
            try {
                return err.valueOf( val );
            } catch( IllegalArgumentException ie ) {
            }

            return UNKNOWN_ERROR;
        }
    }

    /**
     * Compile-time constants only, which is what lets the transfer and device switches use them as
     * case labels.
     */
    public class def {

        // System Constants
        public static final int MOD_MAX_REG = 32;
        /**
         * Sizes every transfer buffer and, divided down, the packet arrays. A received frame that
         * would fill all 512 bytes is rejected by WaitPacket.
         */
        public static final int MOD_MAX_BYTE = 512;

        // DF1 Definitions
        public static final byte MOD_DLE = 0x10;
        /**
         * DF1 frames open with DLE STX and close with DLE ETX; a DLE inside the data is sent twice
         * so it cannot be taken for either marker.
         */
        public static final byte MOD_STX = 0x02;
        public static final byte MOD_ETX = 0x03;

        // Constants
        public static final int PROT_ASCII = 0; // Unused Placeholder
        public static final int PROT_RTU = 1; // Unused Placeholder
        /**
         * Only PROT_DF1 and PROT_TCP have branches in transfer's framing code, and
         * device.SetProtocol ignores any other value.
         */
        public static final int PROT_DF1 = 2;
        public static final int PROT_TCP = 3;

        public static final int PORT_DF1 = 5001;
        public static final int PORT_TCP = 502;
        public static final int PORT_RCLI = 5003;

        public static final int SIZE_16 = 1;
        public static final int SIZE_STR = 2;

        // Modbus Functions
        public static final int READ_COILS = 0x01;
        public static final int READ_DISCRETE_INPUTS = 0x02;
        public static final int READ_HOLDING_REGISTERS = 0x03;
        public static final int READ_INPUT_REGISTERS = 0x04;
        public static final int WRITE_SINGLE_COIL = 0x05;
        public static final int WRITE_SINGLE_REGISTER = 0x06;
        public static final int READ_EXCEPTION_STATUS = 0x07;
        public static final int FETCH_COMM_EVENT_CTR = 0x0B;
        public static final int FETCH_COMM_EVENT_LOG = 0x0C;
        public static final int WRITE_MULTIPLE_COILS = 0x0F;
        public static final int WRITE_MULTIPLE_REGISTERS = 0x10;
        public static final int REPORT_SLAVE_ID = 0x11;
        public static final int READ_GENERAL_REFERENCE = 0x14;
        public static final int WRITE_GENERAL_REFERENCE = 0x15;
        public static final int MASK_WRITE_4X_REGISTER = 0x16;
        public static final int READ_WRITE_4X_REGISTERS = 0x17;
        public static final int READ_FIFO_QUEUE = 0x18;

        // RCLI Functions
        public static final int RD_REGS_16 = READ_HOLDING_REGISTERS;
        public static final int WR_REGS_16 = WRITE_MULTIPLE_REGISTERS;

        /**
         * Codes from 100 up are outside the standard Modbus range. MasterTx encodes RD_REGS_STR,
         * WR_REGS_STR, RD_REGS_LIST, MRPC_FCN, RD_OBJ and WR_OBJ, and throws ILLEGAL_FUNCTION for
         * the rest.
         */
        public static final int RD_REGS_STR = 100;
        public static final int WR_REGS_STR = 101;

        public static final int RD_REGS_LIST = 102;
        public static final int WR_REGS_LIST = 103;

        public static final int RELAY_MESSAGE = 104;

        public static final int MRPC_FCN = 105;
        public static final int RD_OBJ = 106;
        public static final int WR_OBJ = 107;

        public static final int RD_DEV_REGS_STR = 108;
        public static final int WR_DEV_REGS_STR = 109;

        public static final int RD_DEV_REGS_LIST = 110;
        public static final int WR_DEV_REGS_LIST = 111;

        public static final int RD_FILE = 112;
        public static final int WR_FILE = 113;
        public static final int DEL_FILE = 114;

        // MODBUS/TCP Function Codes
        public static final byte READ_COILS_MTCP = 115;
        /**
         * Like READ_COILS_MTCP above, these are byte-typed so they match pkt.fcn. Each such
         * request carries four extra bytes taken from pkt.b after its normal fields.
         */
        public static final byte READ_DISCRETE_INPUTS_MTCP = 116;
        public static final byte READ_HOLDING_REGISTERS_MTCP = 117;
        public static final byte READ_INPUT_REGISTERS_MTCP = 118;
        public static final byte WRITE_SINGLE_COIL_MTCP = 119;
        public static final byte WRITE_MULTIPLE_REGISTERS_MTCP = 120;

        // Modbus Error Numbers
        public static final byte UNKNOWN_ERROR = 0; // Unknown error code
        /**
         * Same numbers as the err enum, so err.getName turns any of them into a constant name.
         */
        public static final byte ILLEGAL_FUNCTION = 1; // Illegal function code
        public static final byte ILLEGAL_DATA_ADDRESS = 2; // Illegal address
        public static final byte ILLEGAL_DATA_VALUE = 3; // Illegal data value
        public static final byte SLAVE_DEVICE_FAILURE = 4; // Slave device failure
        public static final byte ACKNOWLEDGE = 5; // Acknowledge
        public static final byte SLAVE_DEVICE_BUSY = 6; // Slave device busy
        public static final byte NEGATIVE_ACKNOWLEDGE = 7; // Negative acknowledge
        public static final byte MEMORY_PARITY_ERROR = 8; // Memory parity error
        public static final byte GATEWAY_NO_PATH = 10; // Gateway path unavailable
        public static final byte GATEWAY_TIMEOUT = 11; // Gateway target device failed to respond
        public static final byte RX_PACKET_CORRUPT = 12; // Rx Packet Corrupt
        public static final byte DATA_RX_ERROR = 13; // Rx data error
        public static final byte DATA_TX_ERROR = 14; // Tx data error
        public static final byte ILLEGAL_OBJECT_INSTANCE = 15; // Illegal Object Instance

        // Supported Xucp Devices
        public static final byte BAS_STAT = 0;
        public static final byte BELIMO_UK24MOD = 1;
        public static final byte CIRCUTOR_CVM_NRG96 = 2;
        public static final byte HONEYWELL_S7810M = 3;
        public static final byte NORTHERN_DESIGN_350 = 4;
        public static final byte RENU_FIOD_1600 = 5;
        public static final byte RENU_FIOD_0008 = 6;
        public static final byte RENU_FIOD_0808 = 7;
        public static final byte SCHNEIDER_PL800 = 8;
        // RESERVED 9 ?
        public static final byte VERIS_H8035 = 10;
        public static final byte WNC_3Y_208_MB = 11;
        public static final byte WNC_3Y_400_MB = 12;
        public static final byte WNC_3Y_480_MB = 13;
        public static final byte WNC_3Y_600_MB = 14;
        public static final byte WNC_3D_240_MB = 15;
        public static final byte WNC_3D_400_MB = 16;
        public static final byte WNC_3D_480_MB = 17;
    }

    /**
     * One request/response record reused for every call on a device: the caller fills it, and
     * MasterTx sends it and then overwrites the same fields with the reply. Which data array is
     * used depends on the function code: b for coils and the four MTCP extra bytes, w for
     * registers and property numbers, l for 32-bit values, s for strings.
     */
    private static class packet {

        /**
         * MBAP header fields, copied from each reply. device never assigns tran_id or prot_id, so
         * each request sends the values from the previous reply, 0 at first.
         */
        public short tran_id;
        public short prot_id;
        public short mbap_len;
        public byte slv_adr;
        public byte fcn;
        /**
         * 1-based item address; MasterTx sends itm_adr - 1. For RD_OBJ and WR_OBJ the low 15 bits
         * also give the item count and bit 15 travels only in the address field.
         */
        public short itm_adr;
        /**
         * Item count. For bit and register reads it also tells MasterTx how many values to unpack
         * from the reply; string, list and MRPC replies overwrite it with the count they report.
         */
        public short itm_qty;
        public byte b[];
        public short w[];
        public int l[];
        public float f[];
        public String s[];

        /**
         * Capacities derived from 512: 512 bytes, 64 words, 32 ints, 32 floats and 32 strings.
         * Indexing past them throws ArrayIndexOutOfBoundsException.
         */
        public packet( ) {
            b = new byte[ def.MOD_MAX_BYTE ];
            w = new short[ def.MOD_MAX_BYTE / 8 ];
            l = new int[ def.MOD_MAX_BYTE / 16 ];
            f = new float[ def.MOD_MAX_BYTE / 16 ];
            s = new String[ def.MOD_MAX_BYTE / 16 ];
        }
    }

    /**
     * Handles framing and one request/reply exchange over a pair of streams. MasterTx builds the
     * unframed request in xxBuf, BinToTx frames it into txBuf for writing, WaitPacket feeds reply
     * bytes through RxChar into rxBuf until a frame is complete, and RxToBin strips the framing in
     * place before MasterTx parses it. ResetRx clears the receive state at the start of each wait.
     */
    private static class transfer {

        /**
         * Masks read a signed byte or short as unsigned, e.g. (byte) 0xFE & MASK8 is 254 rather
         * than -2.
         */
        static final int MASK8 = 0xff;
        static final int MASK16 = 0xffff;
        int BUFFER_SIZE = def.MOD_MAX_BYTE;
        /**
         * Starts as Modbus TCP; device.Connect replaces it with the caller's protocol.
         */
        byte protocol = def.PROT_TCP;
        /**
         * last_char is the previous received byte, used to track DF1 escapes.
         */
        int last_char;
        /**
         * rx_length counts the bytes stored in rxBuf so far.
         */
        int rx_length;
        /**
         * adu_length is the expected TCP frame length, which stays 0 until the header's length
         * field has arrived.
         */
        int adu_length;
        /**
         * rxBuf assembles the reply. xxBuf is scratch, holding first the unframed request and then
         * raw socket reads. txBuf holds the framed request.
         */
        byte rxBuf[];
        byte xxBuf[];
        byte txBuf[];
        InputStream dis = null;
        OutputStream dos = null;

        /**
         * Frames length bytes of src into dst and returns the framed length. For DF1, data 01 10
         * 05 becomes 10 02 01 10 10 05 10 03, 8 bytes; TCP data is copied unchanged.
         */
        private int BinToTx( int length, byte src[], byte dst[] ) {
            int this_char;
            int frame_length = 0;
            int src_idx = 0;
            int dst_idx = 0;

            switch( protocol ) {

                case( def.PROT_DF1 ):
                    dst[ dst_idx++ ] = def.MOD_DLE;
                    dst[ dst_idx++ ] = def.MOD_STX;

                    while( length > 0 ) {
                        length--;
                        this_char = src[ src_idx++ ];

                        // A data DLE is written twice, and both copies are counted in
                        // frame_length.
                        if( this_char == def.MOD_DLE ) {
                            dst[ dst_idx++ ] = ( byte ) this_char;
                            frame_length++;
                        }

                        dst[ dst_idx++ ] = ( byte ) this_char;
                        frame_length++;
                    }

                    dst[ dst_idx++ ] = def.MOD_DLE;
                    dst[ dst_idx++ ] = def.MOD_ETX;
                    // Adds the two header and two trailer bytes to the count of stuffed data
                    // bytes.
                    frame_length += 4;
                    break;

                // Modbus TCP needs no stuffing, since MasterTx has already written the length into
                // the MBAP header.
                case( def.PROT_TCP ):
                    System.arraycopy( src, 0, dst, 0, length );
                    frame_length = length;
                    break;
            }

            return( frame_length );
        }

        /**
         * Removes DF1 framing and collapses doubled DLEs, returning the payload length, or -1 for
         * a malformed frame; TCP frames are copied unchanged. MasterTx passes rxBuf as both src
         * and dst, which works because the write index always trails the read index by at least
         * two.
         */
        private int RxToBin( int length, byte src[], byte dst[] ) {
            int this_char;
            int last_char = 0x00;
            int i;
            int frame_length = 0;
            boolean end_of_packet = false;

            switch( protocol ) {

                case( def.PROT_DF1 ):
                    if( src[ 0 ] != def.MOD_DLE )
                        return( -1 );

                    if( src[ 1 ] != def.MOD_STX )
                        return( -1 );

                    int src_idx = 2;
                    int dst_idx = 0;
                    // From here, length counts the bytes after the header; it drops by one per
                    // doubled DLE and finally by 2 for the DLE ETX trailer.
                    length -= 2;
                    i = length;

                    while( i-- > 0 ) {
                        this_char = src[ src_idx++ ];

                        if( last_char == def.MOD_DLE ) {

                            switch( this_char ) {

                                case( def.MOD_DLE ):
                                    dst[ dst_idx++ ] = def.MOD_DLE;
                                    length--;
                                    // Clearing this_char keeps the second DLE of the pair from
                                    // starting another escape.
                                    this_char = 0x00;
                                    break;

                                case( def.MOD_ETX ):
                                    // i has already been decremented, so 0 means ETX was the last
                                    // byte; any data after DLE ETX makes the frame invalid.
                                    if( i != 0 )
                                        return( -1 );

                                    end_of_packet = true;

                                    break;

                                // DLE followed by anything but DLE or ETX is not valid stuffing.
                                default:
                                    return( -1 );
                            }
                        } else
                            if( this_char != def.MOD_DLE )
                                dst[ dst_idx++ ] = ( byte ) this_char;

                        last_char = this_char;
                    }

                    if( !end_of_packet )
                        return( -1 );

                    // Trace for 10 02 01 10 10 05 10 03, 8 bytes: length becomes 6, the doubled
                    // DLE brings it to 5, and 5 - 2 = 3 payload bytes, 01 10 05.
                    frame_length = length - 2;
                    break;

                case( def.PROT_TCP ):
                    // System.arraycopy copies correctly when src and dst are the same array, as
                    // they are here.
                    frame_length = length;
                    System.arraycopy( src, 0, dst, 0, length );
                    break;
            }

            return( frame_length );
        }

        /**
         * Clears receive state so the next byte is treated as the first byte of a new frame.
         */
        private void ResetRx( ) {
            last_char = 0;
            rx_length = 0;
            adu_length = 0;
        }

        /**
         * Stores one received byte and returns rx_length once a frame is complete, 0 otherwise.
         * For DF1 the first two bytes must be DLE then STX, else the count drops back to 0 and
         * leading noise is discarded; the frame ends at an unescaped DLE ETX. For TCP the frame
         * ends when rx_length reaches the MBAP length field plus the six header bytes.
         */
        private int RxChar( int dchar ) {
            // There is no bounds check here; WaitPacket limits each read so rx_length stays below
            // BUFFER_SIZE.
            rxBuf[ rx_length++ ] = ( byte ) dchar;

            switch( protocol ) {

                case( def.PROT_DF1 ):

                    switch( rx_length ) {

                        case 1:

                            // A wrong first byte restarts the search: rx_length returns to 0 and
                            // the next byte overwrites this one.
                            if( dchar != def.MOD_DLE )
                                rx_length = last_char = 0;
                            else
                                last_char = dchar;

                            return( 0 );

                        case 2:

                            // A wrong second byte drops both header bytes, including the DLE
                            // already stored.
                            if( dchar != def.MOD_STX )
                                rx_length = last_char = 0;
                            else
                                last_char = dchar;

                            return( 0 );

                        default:

                            if( last_char == def.MOD_DLE ) {

                                // Second DLE of a doubled pair: it is recorded as 0 so that a
                                // following ETX is not taken as the end marker.
                                if( dchar == def.MOD_DLE )
                                    dchar = 0;
                                else
                                    if( dchar == def.MOD_ETX )
                                        return( rx_length );
                            }

                            last_char = dchar;
                    }

                    break;

                case( def.PROT_TCP ):
                    if( adu_length == 0 ) {
                        if( rx_length == 6 ) {
                            // Bytes 4 and 5 of the MBAP header count the bytes after the header.
                            // For example, 00 05 sets adu_length to 11, and the frame completes on
                            // the 11th byte.
                            adu_length = ( rxBuf[ 4 ] & MASK8 ) << 8;
                            adu_length += rxBuf[ 5 ] & MASK8;
                            adu_length += 6;
                        }
                    } else
                        if( rx_length >= adu_length )
                            return( rx_length );
                    break;
            }

            last_char = dchar;

            return( 0 );
        }

        /**
         * Discards whatever the stream reports as readable, so stray bytes left by a bad frame are
         * not read as the start of the next reply. available() only reports bytes already
         * received, so data arriving later stays in the stream.
         */
        private void DrainDis( ) throws IOException {

            while( ( dis.available( ) != 0 ) && ( dis.read( ) != -1 ) );
        }

        /**
         * Waits until RxChar reports a complete frame and returns its length in rxBuf. It throws
         * DATA_RX_ERROR on end of stream, on a frame that would fill the whole buffer, or after a
         * read that leaves no frame begun. On the socket from device.Connect, a read that waits
         * past the socket timeout throws SocketTimeoutException, which passes straight out.
         */
        private int WaitPacket( ) throws IOException {
            boolean packet_found = false;
            int rx_count;

            ResetRx( );

            // A reply may come in pieces: read on while a frame has begun
            do {
                // Reads at most the space left in rxBuf, so the bytes then fed to RxChar cannot
                // overflow it. The read always lands at the start of xxBuf, whose request contents
                // have already been sent.
                rx_count = dis.read( xxBuf, 0, BUFFER_SIZE - rx_length );

                if( rx_count < 0 )
                    throw( new IOException( err.DATA_RX_ERROR.name( ) ) );

                // Reaching exactly BUFFER_SIZE leaves the frame no room to finish, so the input is
                // flushed and the wait fails.
                if( rx_length + rx_count == BUFFER_SIZE ) {

                    DrainDis( );

                    ResetRx( );

                    throw( new IOException( err.DATA_RX_ERROR.name( ) ) );
                }

                // Any bytes after the end of the frame in the same read are dropped.
                for( int i = 0; i < rx_count; i++ ) {

                    if( RxChar( xxBuf[ i ] ) != 0 ) {
                        packet_found = true;
                        break;
                    }
                }
            } while( !packet_found && rx_length != 0 );

            // The loop also ends when a read leaves rx_length at 0, for example DF1 bytes with no
            // DLE STX start.
            if( !packet_found ) {

                DrainDis( );

                ResetRx( );

                throw( new IOException( err.DATA_RX_ERROR.name( ) ) );
            }

            return( rx_length );
        }

        /**
         * Copies one NUL-terminated string starting at src[b_idx] into mex.s[s_idx] and returns
         * the index just past the NUL, or -1 when the buffer ends before a NUL. Each byte becomes
         * one char by a signed cast, so byte values above 127 become chars from 0xFF80 up.
         */
        private int BytesToString( byte src[], int b_idx, packet mex, int s_idx ) {
            byte dchar;
            mex.s[ s_idx ] = "";

            // The range test also stops a negative start index such as the -1 a previous call
            // returned.
            while( b_idx >= 0 && b_idx < src.length ) {

                if( ( dchar = src[ b_idx++ ] ) == 0x00 )
                    return( b_idx );

                mex.s[ s_idx ] = mex.s[ s_idx ] + Character.toString( ( char ) dchar );
            }

            return( -1 );
        }

        /**
         * Writes mex.s[s_idx] as one byte per char (the low 8 bits) followed by a NUL, and returns
         * the index after the NUL. For example, "42" written at b_idx 6 fills 6 to 8 and returns
         * 9. dst must have room for the string length plus one.
         */
        private int StringToBytes( byte dst[], int b_idx, packet mex, int s_idx ) {
            int length = mex.s[ s_idx ].length( );

            for( int i = 0; i < length; i++ )
                dst[ b_idx++ ] = ( byte ) mex.s[ s_idx ].charAt( i );

            dst[ b_idx++ ] = 0;

            return( b_idx );
        }

        /**
         * Runs one full exchange. It encodes pkt for pkt.fcn into xxBuf, frames and writes it,
         * then, unless the slave address is 0, waits for the reply, unframes it and decodes it
         * into pkt. It returns 0 on success. Every failure is an IOException named after an err
         * constant, and an exception reply also leaves its code in pkt.b[0]. Unsupported function
         * codes throw ILLEGAL_FUNCTION before anything is written.
         */
        private int MasterTx( packet pkt ) throws IOException {
            int xx_idx = 0;
            int rx_idx = 0;
            int tmpval;

            // MBAP header: transaction and protocol ids, then two length bytes left blank until
            // the body size is known.
            if( protocol == def.PROT_TCP ) {
                xxBuf[ xx_idx++ ] = ( byte ) ( pkt.tran_id >> 8 );
                xxBuf[ xx_idx++ ] = ( byte ) pkt.tran_id;
                xxBuf[ xx_idx++ ] = ( byte ) ( pkt.prot_id >> 8 );
                xxBuf[ xx_idx++ ] = ( byte ) pkt.prot_id;
                xx_idx += 2;
            }

            xxBuf[ xx_idx++ ] = pkt.slv_adr;
            xxBuf[ xx_idx++ ] = pkt.fcn;

            // Callers give 1-based addresses and the wire uses 0-based ones. Register 1 is sent as
            // 00 00 and register 100 as 00 63, while the X object calls pass 0x8001 and send 80
            // 00.
            tmpval = pkt.itm_adr - 1;
            xxBuf[ xx_idx++ ] = ( byte ) ( tmpval >> 8 );
            xxBuf[ xx_idx++ ] = ( byte ) tmpval;

            switch( pkt.fcn ) {

                case( def.READ_COILS ):
                case( def.READ_DISCRETE_INPUTS ):

                case( def.READ_HOLDING_REGISTERS ):
                case( def.READ_INPUT_REGISTERS ):

                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.itm_qty;

                    break;

                case( def.WRITE_SINGLE_COIL ):

                    // Any nonzero value turns the coil on, sent as FF 00; zero sends 00 00.
                    if( pkt.b[ 0 ] != 0 )
                        tmpval = 0xff00;
                    else
                        tmpval = 0x0000;

                    xxBuf[ xx_idx++ ] = ( byte ) ( tmpval >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) tmpval;
                    break;

                // These reads send the normal read fields plus the four bytes in pkt.b[0..3],
                // which the device methods fill from the caller's src_ip.
                case( def.READ_COILS_MTCP ):
                case( def.READ_DISCRETE_INPUTS_MTCP ):

                case( def.READ_HOLDING_REGISTERS_MTCP ):
                case( def.READ_INPUT_REGISTERS_MTCP ):

                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.itm_qty;

                    for( int i = 0; i < 4; i++ )
                        xxBuf[ xx_idx++ ] = pkt.b[ i ];

                    break;

                case( def.WRITE_SINGLE_COIL_MTCP ):

                    if( pkt.b[ 0 ] != 0 )
                        tmpval = 0xff00;
                    else
                        tmpval = 0x0000;

                    xxBuf[ xx_idx++ ] = ( byte ) ( tmpval >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) tmpval;

                    // pkt.b[0] holds the coil value, so the four extra bytes come from b[1..4].
                    for( int i = 0; i < 4; i++ )
                        xxBuf[ xx_idx++ ] = pkt.b[ i + 1 ];

                    break;

                case( def.WRITE_MULTIPLE_COILS ):

                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.itm_qty;

                    // Byte count is qty / 8 rounded up: 10 coils give 1 + 1 = 2 bytes.
                    int byte_cnt = ( byte ) ( pkt.itm_qty / 8 );
                    if( ( pkt.itm_qty & 7 ) != 0 )
                        byte_cnt++;
                    xxBuf[ xx_idx++ ] = ( byte ) byte_cnt;

                    byte byte_val = 0;
                    byte byte_msk = 1;

                    // Packs coils least significant bit first. Each full byte is written when the
                    // mask reaches 0x80, and byte_cnt counts down, so only a partial last byte is
                    // left for the check below. For 10 coils, coils 0 to 7 form byte one and coils
                    // 8 and 9 the low two bits of byte two.
                    for( int i = 0; i < pkt.itm_qty; i++ ) {

                        if( pkt.b[ i ] != 0 )
                            byte_val |= byte_msk;

                        // byte_msk is a byte: 0x40 << 1 gives 128, which the compound shift
                        // narrows to (byte) 0x80, the value this test compares against.
                        if( byte_msk == ( byte ) 0x80 ) {
                            xxBuf[ xx_idx++ ] = byte_val;
                            byte_val = 0;
                            byte_msk = 1;
                            byte_cnt--;
                        } else
                            byte_msk <<= 1;
                    }

                    if( byte_cnt != 0 )
                        xxBuf[ xx_idx++ ] = byte_val;

                    break;

                case( def.WRITE_SINGLE_REGISTER ):

                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.w[ 0 ] >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.w[ 0 ];
                    break;

                case( def.WRITE_MULTIPLE_REGISTERS ):

                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.itm_qty;

                    // The byte count is two per register, held in a single byte.
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty * 2 );
                    for( int i = 0; i < pkt.itm_qty; i++ ) {
                        xxBuf[ xx_idx++ ] = ( byte ) ( pkt.w[ i ] >> 8 );
                        xxBuf[ xx_idx++ ] = ( byte ) pkt.w[ i ];
                    }
                    break;

                case( def.WRITE_MULTIPLE_REGISTERS_MTCP ):

                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.itm_qty;

                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty * 2 );
                    for( int i = 0; i < pkt.itm_qty; i++ ) {
                        xxBuf[ xx_idx++ ] = ( byte ) ( pkt.w[ i ] >> 8 );
                        xxBuf[ xx_idx++ ] = ( byte ) pkt.w[ i ];
                    }

                    // The four extra bytes are taken from pkt.b starting at index 2 * qty. For a
                    // two-register write that is b[4..7], where RegPairMTCP and WriteReg16MTCP put
                    // the destination bytes.
                    for( int i = 0; i < 4; i++ )
                        xxBuf[ xx_idx++ ] = pkt.b[ pkt.itm_qty * 2 + i ];

                    break;

                // Only the count is added; the reply carries the values as NUL-terminated strings.
                case( def.RD_REGS_STR ):
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.itm_qty;
                    break;

                case( def.WR_REGS_STR ):
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.itm_qty;

                    // Each of the qty strings from pkt.s goes out NUL-terminated, one after
                    // another.
                    for( int i = 0; i < pkt.itm_qty; i++ )
                        xx_idx = StringToBytes( xxBuf, xx_idx, pkt, i );

                    break;

                // Sends a list of register numbers from pkt.w instead of a contiguous range.
                case( def.RD_REGS_LIST ):
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.itm_qty;

                    for( int i = 0; i < pkt.itm_qty; i++ ) {
                        xxBuf[ xx_idx++ ] = ( byte ) ( pkt.w[ i ] >> 8 );
                        xxBuf[ xx_idx++ ] = ( byte ) pkt.w[ i ];
                    }
                    break;

                // Each 32-bit value in pkt.l is sent most significant byte first.
                case( def.MRPC_FCN ):
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.itm_qty >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.itm_qty;

                    for( int i = 0; i < pkt.itm_qty; i++ ) {
                        xxBuf[ xx_idx++ ] = ( byte ) ( pkt.l[ i ] >> 24 );
                        xxBuf[ xx_idx++ ] = ( byte ) ( pkt.l[ i ] >> 16 );
                        xxBuf[ xx_idx++ ] = ( byte ) ( pkt.l[ i ] >> 8 );
                        xxBuf[ xx_idx++ ] = ( byte ) pkt.l[ i ];
                    }
                    break;

                case( def.RD_OBJ ):
                case( def.WR_OBJ ):

                    // The count is the low 15 bits of itm_adr, so the flag bit set by the X
                    // variants changes the address field but not the count; 0x8001 and 1 both give
                    // 1.
                    pkt.itm_qty = ( short ) ( pkt.itm_adr & 0x7fff );
                    // Two 32-bit selectors from pkt.l[0] and pkt.l[1], sent big-endian.
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.l[ 0 ] >> 24 );
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.l[ 0 ] >> 16 );
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.l[ 0 ] >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.l[ 0 ];

                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.l[ 1 ] >> 24 );
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.l[ 1 ] >> 16 );
                    xxBuf[ xx_idx++ ] = ( byte ) ( pkt.l[ 1 ] >> 8 );
                    xxBuf[ xx_idx++ ] = ( byte ) pkt.l[ 1 ];

                    // For each item the property number from pkt.w is sent, followed, for writes
                    // only, by its value string.
                    for( int i = 0; i < pkt.itm_qty; i++ ) {
                        xxBuf[ xx_idx++ ] = ( byte ) ( pkt.w[ i ] >> 8 );
                        xxBuf[ xx_idx++ ] = ( byte ) pkt.w[ i ];

                        if( pkt.fcn == def.WR_OBJ )
                            xx_idx = StringToBytes( xxBuf, xx_idx, pkt, i );
                    }
                    break;

                default:
                    throw( new IOException( err.ILLEGAL_FUNCTION.name( ) ) );
            }

            if( protocol == def.PROT_TCP ) {
                // The MBAP length counts everything after the six header bytes, from the slave
                // address on. A one-item read request is 12 bytes in all, so 6 goes here.
                int frame_length = xx_idx - 6;
                xxBuf[ 4 ] = ( byte ) ( frame_length >> 8 );
                xxBuf[ 5 ] = ( byte ) frame_length;
            }

            int frame_length = BinToTx( xx_idx, xxBuf, txBuf );

            dos.write( txBuf, 0, frame_length );

            // Slave address 0 is the Modbus broadcast address, which gets no reply, so the
            // exchange ends once the request is sent.
            if( pkt.slv_adr == 0 )
                return( 0 );

            frame_length = WaitPacket( );

            // Unframes in place in rxBuf; a negative result means the DF1 framing was invalid.
            frame_length = RxToBin( frame_length, rxBuf, rxBuf );

            if( frame_length < 0 )
                throw( new IOException( err.RX_PACKET_CORRUPT.name( ) ) );

            // The reply's header values replace the request's, so the next request sends them.
            if( protocol == def.PROT_TCP ) {
                pkt.tran_id = ( short ) ( rxBuf[ rx_idx++ ] << 8 );
                pkt.tran_id |= rxBuf[ rx_idx++ ] & MASK8;
                pkt.prot_id = ( short ) ( rxBuf[ rx_idx++ ] << 8 );
                pkt.prot_id |= rxBuf[ rx_idx++ ] & MASK8;
                pkt.mbap_len = ( short ) ( rxBuf[ rx_idx++ ] << 8 );
                pkt.mbap_len |= rxBuf[ rx_idx++ ] & MASK8;
            }

            pkt.slv_adr = rxBuf[ rx_idx++ ];
            pkt.fcn = rxBuf[ rx_idx++ ];

            // A set high bit in the reply function code marks an exception reply. For example,
            // 0x83 with code 02 throws ILLEGAL_DATA_ADDRESS.
            if( ( pkt.fcn & 0x80 ) != 0 ) {
                pkt.b[ 0 ] = rxBuf[ rx_idx ]; // the exception code, for GetError
                throw( new IOException( err.getName( rxBuf[ rx_idx ] & MASK8 ) ) );
            }

            // Bit and register reads use pkt.itm_qty still set from the request. Function codes
            // without a case here, the standard writes among them, leave the reply unparsed and
            // the call returns 0.
            switch( pkt.fcn ) {

                case( def.READ_COILS ):
                case( def.READ_DISCRETE_INPUTS ):

                case( def.READ_COILS_MTCP ):
                case( def.READ_DISCRETE_INPUTS_MTCP ):

                    rx_idx++; // skip byte count
                    byte byte_msk = 1;

                    // Unpacks least significant bit first into pkt.b as 0 or 1, moving to the next
                    // reply byte after every eighth coil.
                    for( int i = 0; i < pkt.itm_qty; i++ ) {

                        if( ( rxBuf[ rx_idx ] & byte_msk ) != 0 )
                            pkt.b[ i ] = 1;
                        else
                            pkt.b[ i ] = 0;

                        if( byte_msk == ( byte ) 0x80 ) {
                            rx_idx++;
                            byte_msk = 1;
                        } else
                            byte_msk <<= 1;
                    }
                    break;

                case( def.READ_HOLDING_REGISTERS ):
                case( def.READ_INPUT_REGISTERS ):

                case( def.READ_HOLDING_REGISTERS_MTCP ):
                case( def.READ_INPUT_REGISTERS_MTCP ):

                    rx_idx++; // skip byte count
                    // Each register is two bytes, high byte first. The low byte is masked so its
                    // sign does not spill into the high byte.
                    for( int i = 0; i < pkt.itm_qty; i++ ) {
                        pkt.w[ i ] = ( short ) ( rxBuf[ rx_idx++ ] << 8 );
                        pkt.w[ i ] |= rxBuf[ rx_idx++ ] & MASK8;
                    }
                    break;

                case( def.RD_REGS_STR ):
                case( def.RD_REGS_LIST ):
                    // Skips the two-byte address echo, then reads the string count that the reply
                    // reports.
                    rx_idx += 2;
                    pkt.itm_qty = ( short ) ( rxBuf[ rx_idx++ ] << 8 );
                    pkt.itm_qty |= rxBuf[ rx_idx++ ] & MASK8;

                    // A count above the 32 slots of pkt.s is treated as a corrupt reply.
                    if( pkt.itm_qty > pkt.s.length )
                        throw( new IOException( err.RX_PACKET_CORRUPT.name( ) ) );

                    for( int i = 0; i < pkt.itm_qty; i++ ) {
                        rx_idx = BytesToString( rxBuf, rx_idx, pkt, i );

                        if( rx_idx < 0 )
                            throw( new IOException( err.RX_PACKET_CORRUPT.name( ) ) );
                    }
                    break;

                case( def.MRPC_FCN ):
                    rx_idx += 2;
                    pkt.itm_qty = ( short ) ( rxBuf[ rx_idx++ ] << 8 );
                    pkt.itm_qty |= rxBuf[ rx_idx++ ] & MASK8;

                    // Rejects a count beyond pkt.l, or values that would run past the end of
                    // rxBuf.
                    if( pkt.itm_qty > pkt.l.length || rx_idx + pkt.itm_qty * 4 > rxBuf.length )
                        throw( new IOException( err.RX_PACKET_CORRUPT.name( ) ) );

                    for( int i = 0; i < pkt.itm_qty; i++ ) {
                        // The masks stop sign extension of each shifted byte from spreading into
                        // the higher bytes.
                        pkt.l[ i ] = ( rxBuf[ rx_idx++ ] << 24 ) & 0xff000000;
                        pkt.l[ i ] |= ( rxBuf[ rx_idx++ ] << 16 ) & 0xff0000;
                        pkt.l[ i ] |= ( rxBuf[ rx_idx++ ] << 8 ) & 0xff00;
                        pkt.l[ i ] |= rxBuf[ rx_idx++ ] & MASK8;
                    }
                    break;

                case( def.RD_OBJ ):
                case( def.WR_OBJ ):

                    // A write reply carries nothing to decode.
                    if( pkt.fcn == def.WR_OBJ )
                        break;

                    // The object read reply gives its string count as a single signed byte.
                    pkt.itm_qty = rxBuf[ rx_idx++ ];

                    if( pkt.itm_qty > pkt.s.length )
                        throw( new IOException( err.RX_PACKET_CORRUPT.name( ) ) );

                    for( int i = 0; i < pkt.itm_qty; i++ ) {
                        rx_idx = BytesToString( rxBuf, rx_idx, pkt, i );

                        if( rx_idx < 0 )
                            throw( new IOException( err.RX_PACKET_CORRUPT.name( ) ) );
                    }
            }

            return( 0 );
        }

        private void SetProtocol( byte mod_protocol ) {
            protocol = mod_protocol;

            return;
        }

        private int GetProtocol( ) {
            return( protocol );
        }

        /**
         * The three buffers are allocated once per transfer and reused by every exchange.
         */
        private transfer( InputStream is, OutputStream os ) {
            dis = is;
            dos = os;
            rxBuf = new byte[ BUFFER_SIZE ];
            xxBuf = new byte[ BUFFER_SIZE ];
            txBuf = new byte[ BUFFER_SIZE ];
        }
    }

    /**
     * In/out parameter for 32-bit values held in two registers. float_op selects f or i, and
     * big_endian puts the high half in the first register.
     */
    public static class regOp32 {

        public boolean float_op;
        public boolean big_endian;
        public short w[] = new short[ 2 ];
        public int i;
        public float f;
    }

    /**
     * Public client for one connection. Connect must succeed before any other call, since it
     * creates pkt and trf. Each read or write fills the shared pkt, runs trf.MasterTx and takes
     * its result from pkt, so calls on one device must not overlap.
     */
    public static class device {

        /**
         * Slave address used by the configuration and object calls. As a byte it is -1, which is
         * nonzero, so replies are still awaited.
         */
        public static final int CONFIG_ADDRESS = 0xff;

        /**
         * Connect timeout and default read timeout, both in milliseconds.
         */
        private static final int TIMEOUT_CONNECT = 3000;
        private static final int TIMEOUT_RX = 1000;
        /**
         * Bits in m_flags record which resources are open, so Disconnect closes only those.
         */
        private static final byte SKT_BIT = 0x01;
        private static final byte DIS_BIT = 0x02;
        private static final byte DOS_BIT = 0x04;

        private Socket skt;
        private byte m_flags = 0;
        private InputStream dis;
        private OutputStream dos;
        private packet pkt;
        private transfer trf;
        private boolean m_connected = false;

        /**
         * Closes the input stream, then the output stream after a flush, then the socket. Each
         * flag is cleared first, so a repeated call does nothing more, and close errors are
         * ignored. pkt and trf stay allocated.
         */
        public void Disconnect( ) {

            if( ( m_flags & DIS_BIT ) != 0 ) {
                m_flags &= ~DIS_BIT;

                try { dis.close( ); } catch( IOException e ) { }
            }

            if( ( m_flags & DOS_BIT ) != 0 ) {
                m_flags &= ~DOS_BIT;

                try {
                    dos.flush( );
                    dos.close( );
                } catch( IOException e ) {
                }
            }

            if( ( m_flags & SKT_BIT ) != 0 ) {
                m_flags &= ~SKT_BIT;

                try { skt.close( ); } catch( IOException e ) { }
            }

            m_connected = false;
        }

        /**
         * Opens a TCP connection and sets up pkt and trf. Returns 0 on success, or -1 after
         * undoing any partial setup through Disconnect. The protocol value is passed on without
         * the check that SetProtocol applies.
         */
        public int Connect( String DottedIpAddress, int port, int protocol ) {

            skt = new Socket( );
            m_flags |= SKT_BIT;

            // A null address binds to an ephemeral local port and an address chosen by the system.
            try { skt.bind( null ); } catch( IOException e ) {
                Disconnect( );
                return( -1 );
            }

            // The constructor resolves the host name immediately; a failed lookup shows up as an
            // unresolved address rather than an exception.
            InetSocketAddress addr = new InetSocketAddress( DottedIpAddress, port );

            if( addr.isUnresolved( ) ) {
                Disconnect( );
                return( -1 );
            }

            try { skt.connect( addr, TIMEOUT_CONNECT ); } catch( IOException e ) {
                Disconnect( );
                return( -1 );
            }

            // Every later read waits at most TIMEOUT_RX ms before failing with
            // SocketTimeoutException inside WaitPacket.
            try { skt.setSoTimeout( TIMEOUT_RX ); } catch( IOException e ) {
                Disconnect( );
                return( -1 );
            }

            try { dos = skt.getOutputStream( ); } catch( IOException e ) {
                Disconnect( );
                return( -1 );
            }

            m_flags |= DOS_BIT;

            try { dis = skt.getInputStream( ); } catch( IOException e ) {
                Disconnect( );
                return( -1 );
            }

            m_flags |= DIS_BIT;

            pkt = new packet( );
            trf = new transfer( dis, dos );
            trf.SetProtocol( ( byte ) protocol );
            m_connected = true;

            return( 0 );
        }

        public boolean IsConnected( ) {
            return( m_connected );
        }

        /**
         * -1 restores TIMEOUT_RX, and 0 makes reads wait without limit, as setSoTimeout defines. A
         * failure disconnects and returns -1.
         */
        public int SetTimeout( int msTimeout ) {

            try {
                if( msTimeout == -1 )
                    skt.setSoTimeout( TIMEOUT_RX );
                else
                    skt.setSoTimeout( msTimeout );
            } catch( IOException e ) {
                Disconnect( );
                return( -1 );
            }

            return( 0 );
        }

        /**
         * Values other than DF1 and TCP are ignored without any error.
         */
        public void SetProtocol( int protocol ) {

            switch( protocol ) {

                case( def.PROT_DF1 ):
                case( def.PROT_TCP ):
                    trf.SetProtocol( ( byte ) protocol );
                    break;
            }

            return;
        }

        public int GetProtocol( ) {
            return( trf.GetProtocol( ) );
        }

        /**
         * Meaningful only right after an exception reply. MasterTx stores the code in pkt.b[0],
         * and later coil calls overwrite it. For example, code 2 gives "ILLEGAL_DATA_ADDRESS".
         */
        public String GetError( ) {
            return( err.getName( pkt.b[ 0 ] & trf.MASK8 ) );
        }

        /**
         * Reads one coil; MasterTx unpacks the reply bit to 0 or 1 in pkt.b[0].
         */
        public int ReadCoil( int slave, int reg ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.READ_COILS;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            trf.MasterTx( pkt );

            if( pkt.b[ 0 ] > 0 )
                return( 1 );

            return( 0 );
        }

        /**
         * Same as ReadCoil, with the first four src_ip bytes copied into pkt.b[0..3] for the
         * request. The reply then reuses b[0] for the coil.
         */
        public int ReadCoilMTCP( int slave, int reg, byte src_ip[] ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.READ_COILS_MTCP;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            for( int i = 0; i < 4; i++ )
                pkt.b[ i ] = src_ip[ i ];

            trf.MasterTx( pkt );

            if( pkt.b[ 0 ] > 0 )
                return( 1 );

            return( 0 );
        }

        /**
         * val is cast to byte first, so a nonzero value such as 256 becomes 0 and turns the coil
         * off.
         */
        public int WriteCoil( int slave, int reg, int val ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.WRITE_SINGLE_COIL;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;
            pkt.b[ 0 ] = ( byte ) val;

            return( trf.MasterTx( pkt ) );
        }

        /**
         * dest_ip goes to b[1..4] because b[0] holds the coil value.
         */
        public int WriteCoilMTCP( int slave, int reg, byte dest_ip[], int val ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.WRITE_SINGLE_COIL_MTCP;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;
            pkt.b[ 0 ] = ( byte ) val;

            for( int i = 0; i < 4; i++ )
                pkt.b[ i + 1 ] = dest_ip[ i ];

            return( trf.MasterTx( pkt ) );
        }

        /**
         * Reads one discrete input the same way as ReadCoil.
         */
        public int ReadInp( int slave, int reg ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.READ_DISCRETE_INPUTS;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            trf.MasterTx( pkt );

            if( ( pkt.b[ 0 ] & 0x01 ) > 0 )
                return( 1 );

            return( 0 );
        }

        public int ReadInpMTCP( int slave, int reg, byte src_ip[] ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.READ_DISCRETE_INPUTS_MTCP;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            for( int i = 0; i < 4; i++ )
                pkt.b[ i ] = src_ip[ i ];

            trf.MasterTx( pkt );

            if( ( pkt.b[ 0 ] & 0x01 ) > 0 )
                return( 1 );

            return( 0 );
        }

        /**
         * Returns the register as unsigned 0 to 65535: a reply of FF FF is short -1, which the
         * mask turns into 65535.
         */
        public int ReadRegInp16( int slave, int reg ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.READ_INPUT_REGISTERS;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            trf.MasterTx( pkt );

            return( pkt.w[ 0 ] & trf.MASK16 );
        }

        public int ReadRegInp16MTCP( int slave, int reg, byte src_ip[] ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.READ_INPUT_REGISTERS_MTCP;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            for( int i = 0; i < 4; i++ )
                pkt.b[ i ] = src_ip[ i ];

            trf.MasterTx( pkt );

            return( pkt.w[ 0 ] & trf.MASK16 );
        }

        public int ReadReg16( int slave, int reg ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.READ_HOLDING_REGISTERS;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            trf.MasterTx( pkt );

            return( pkt.w[ 0 ] & trf.MASK16 );
        }

        public int ReadReg16MTCP( int slave, int reg, byte src_ip[] ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.READ_HOLDING_REGISTERS_MTCP;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            for( int i = 0; i < 4; i++ )
                pkt.b[ i ] = src_ip[ i ];

            trf.MasterTx( pkt );

            return( pkt.w[ 0 ] & trf.MASK16 );
        }

        /**
         * qty must not exceed dst.length or the 64 entries of pkt.w.
         */
        public int ReadReg16( int slave, int reg, short dst[], int qty ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.READ_HOLDING_REGISTERS;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = ( short ) qty;

            trf.MasterTx( pkt );

            for( int i = 0; i < qty; i++ )
                dst[ i ] = pkt.w[ i ];

            return( 0 );
        }

        /**
         * Writes one register with function 0x10 and a count of 1, not with 0x06.
         */
        public int WriteReg16( int slave, int reg, int value ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.WRITE_MULTIPLE_REGISTERS;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;
            pkt.w[ 0 ] = ( short ) value;

            return( trf.MasterTx( pkt ) );
        }

        /**
         * Only the low 16 bits of each int are sent, e.g. 70000 goes out as 4464.
         */
        public int WriteReg16( int slave, int reg, int value[], int qty ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.WRITE_MULTIPLE_REGISTERS;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = ( short ) qty;

            for( int i = 0; i < pkt.itm_qty; i++ )
                pkt.w[ i ] = ( short ) value[ i ];

            return( trf.MasterTx( pkt ) );
        }

        /**
         * dest_ip is placed in pkt.b from index 2 * qty, where MasterTx reads the four extra
         * bytes.
         */
        public int WriteReg16MTCP( int slave, int reg, byte dest_ip[], int value[], int qty ) throws IOException {
            pkt.slv_adr = ( byte ) slave;
            pkt.fcn = def.WRITE_MULTIPLE_REGISTERS_MTCP;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = ( short ) qty;

            for( int i = 0; i < pkt.itm_qty; i++ )
                pkt.w[ i ] = ( short ) value[ i ];

            for( int i = 0; i < 4; i++ )
                pkt.b[ ( qty * 2 ) + i ] = dest_ip[ i ];

            return( trf.MasterTx( pkt ) );
        }

        /**
         * Reads two input registers into pkt.w[0..1]. Input registers have no write here, so write
         * returns -1 with nothing sent.
         */
        public int RegInpPair( int slave, int reg, boolean write ) throws IOException {
            pkt.slv_adr = ( byte ) slave;

            if( write )
                return( -1 );
            else
                pkt.fcn = def.READ_INPUT_REGISTERS;

            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 2;

            return( trf.MasterTx( pkt ) );
        }

        public int RegInpPairMTCP( int slave, int reg, byte src_ip[], boolean write ) throws IOException {
            pkt.slv_adr = ( byte ) slave;

            if( write )
                return( -1 );
            else
                pkt.fcn = def.READ_INPUT_REGISTERS_MTCP;

            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 2;

            for( int i = 0; i < 4; i++ )
                pkt.b[ i ] = src_ip[ i ];

            return( trf.MasterTx( pkt ) );
        }

        /**
         * Reads or writes two holding registers through pkt.w[0..1]; the write path sends whatever
         * WriteRegPair left in w.
         */
        public int RegPair( int slave, int reg, boolean write ) throws IOException {
            pkt.slv_adr = ( byte ) slave;

            if( write )
                pkt.fcn = def.WRITE_MULTIPLE_REGISTERS;
            else
                pkt.fcn = def.READ_HOLDING_REGISTERS;

            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 2;

            return( trf.MasterTx( pkt ) );
        }

        /**
         * The four address bytes go to b[4..7] for a write, matching MasterTx's 2 * qty offset for
         * two registers, and to b[0..3] for a read.
         */
        public int RegPairMTCP( int slave, int reg, byte dest_ip[], boolean write ) throws IOException {
            pkt.slv_adr = ( byte ) slave;

            if( write ) {
                pkt.fcn = def.WRITE_MULTIPLE_REGISTERS_MTCP;

                for( int i = 0; i < 4; i++ )
                    pkt.b[ i + 4 ] = dest_ip[ i ];
            } else {
                pkt.fcn = def.READ_HOLDING_REGISTERS_MTCP;

                for( int i = 0; i < 4; i++ )
                    pkt.b[ i ] = dest_ip[ i ];
            }

            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 2;

            return( trf.MasterTx( pkt ) );
        }

        /**
         * Combines the two registers into 32 bits. With big_endian, w[0] = 0x4148 and w[1] =
         * 0x0000 give 0x41480000, which as a float is 12.5; otherwise w[1] is the high half.
         * Failures arrive as exceptions from RegPair.
         */
        public int ReadRegPair( int slave, int reg, regOp32 rop ) throws IOException {

            RegPair( slave, reg, false );

            int val;

            if( rop.big_endian ) {
                val = pkt.w[ 0 ] & trf.MASK16;
                val <<= 16;
                val |= pkt.w[ 1 ] & trf.MASK16;
            } else {
                val = pkt.w[ 1 ] & trf.MASK16;
                val <<= 16;
                val |= pkt.w[ 0 ] & trf.MASK16;
            }

            if( rop.float_op )
                rop.f = Float.intBitsToFloat( val );
            else
                rop.i = val;

            return( 0 );
        }

        /**
         * Same combination as ReadRegPair, after an MTCP read with src_ip.
         */
        public int ReadRegPairMTCP( int slave, int reg, byte src_ip[], regOp32 rop ) throws IOException {

            RegPairMTCP( slave, reg, src_ip, false );

            int val;

            if( rop.big_endian ) {
                val = pkt.w[ 0 ] & trf.MASK16;
                val <<= 16;
                val |= pkt.w[ 1 ] & trf.MASK16;
            } else {
                val = pkt.w[ 1 ] & trf.MASK16;
                val <<= 16;
                val |= pkt.w[ 0 ] & trf.MASK16;
            }

            if( rop.float_op )
                rop.f = Float.intBitsToFloat( val );
            else
                rop.i = val;

            return( 0 );
        }

        /**
         * Same combination as ReadRegPair, applied to two input registers.
         */
        public int ReadRegInpPair( int slave, int reg, regOp32 rop ) throws IOException {

            RegInpPair( slave, reg, false );

            int val;

            if( rop.big_endian ) {
                val = pkt.w[ 0 ] & trf.MASK16;
                val <<= 16;
                val |= pkt.w[ 1 ] & trf.MASK16;
            } else {
                val = pkt.w[ 1 ] & trf.MASK16;
                val <<= 16;
                val |= pkt.w[ 0 ] & trf.MASK16;
            }

            if( rop.float_op )
                rop.f = Float.intBitsToFloat( val );
            else
                rop.i = val;

            return( 0 );
        }

        /**
         * Same combination as ReadRegPair, applied to two input registers read with src_ip.
         */
        public int ReadRegInpPairMTCP( int slave, int reg, byte src_ip[], regOp32 rop ) throws IOException {

            RegInpPairMTCP( slave, reg, src_ip, false );

            int val;

            if( rop.big_endian ) {
                val = pkt.w[ 0 ] & trf.MASK16;
                val <<= 16;
                val |= pkt.w[ 1 ] & trf.MASK16;
            } else {
                val = pkt.w[ 1 ] & trf.MASK16;
                val <<= 16;
                val |= pkt.w[ 0 ] & trf.MASK16;
            }

            if( rop.float_op )
                rop.f = Float.intBitsToFloat( val );
            else
                rop.i = val;

            return( 0 );
        }

        /**
         * Splits an int, or a float's raw bits, into two 16-bit halves in pkt.w before RegPair
         * sends them. For example, 12.5f big-endian gives w[0] = 0x4148 and w[1] = 0x0000.
         */
        public int WriteRegPair( int slave, int reg, regOp32 rop ) throws IOException {
            int val;

            if( rop.float_op )
                val = Float.floatToRawIntBits( rop.f );
            else
                val = rop.i;

            if( rop.big_endian ) {
                pkt.w[ 0 ] = ( short ) ( val >> 16 );
                pkt.w[ 1 ] = ( short ) val;
            } else {
                pkt.w[ 0 ] = ( short ) val;
                pkt.w[ 1 ] = ( short ) ( val >> 16 );
            }

            return( RegPair( slave, reg, true ) );
        }

        /**
         * Same split as WriteRegPair, sent through RegPairMTCP with dest_ip.
         */
        public int WriteRegPairMTCP( int slave, int reg, byte dest_ip[], regOp32 rop ) throws IOException {
            int val;

            if( rop.float_op )
                val = Float.floatToRawIntBits( rop.f );
            else
                val = rop.i;

            if( rop.big_endian ) {
                pkt.w[ 0 ] = ( short ) ( val >> 16 );
                pkt.w[ 1 ] = ( short ) val;
            } else {
                pkt.w[ 0 ] = ( short ) val;
                pkt.w[ 1 ] = ( short ) ( val >> 16 );
            }

            return( RegPairMTCP( slave, reg, dest_ip, true ) );
        }

        /**
         * Reads one register as a string and parses it with Integer.decode, which accepts decimal,
         * 0x or # hex and leading-zero octal. Text that does not parse, such as an empty string,
         * throws ILLEGAL_DATA_VALUE.
         */
        public int ReadRegInt( int slv, int reg ) throws IOException {
            pkt.slv_adr = ( byte ) slv;
            pkt.fcn = def.RD_REGS_STR;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            trf.MasterTx( pkt );

            try {
                return( Integer.decode( pkt.s[ 0 ] ) );
            } catch( NumberFormatException ne ) {
                throw new IOException( err.ILLEGAL_DATA_VALUE.name( ) );
            }
        }

        /**
         * Returns pkt.s[0], which the next string read replaces.
         */
        public String ReadRegStr( int slv, int reg ) throws IOException {
            pkt.slv_adr = ( byte ) slv;
            pkt.fcn = def.RD_REGS_STR;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            trf.MasterTx( pkt );

            return( pkt.s[ 0 ] );
        }

        /**
         * Reads qty consecutive registers as strings; qty must fit dst and the 32 slots of pkt.s.
         * qty entries are copied even if the reply reported fewer, and the extra entries then hold
         * earlier strings or null.
         */
        public void ReadRegStr( int slv, int reg, String dst[], int qty ) throws IOException {
            pkt.slv_adr = ( byte ) slv;
            pkt.fcn = def.RD_REGS_STR;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = ( short ) qty;

            trf.MasterTx( pkt );

            for( int i = 0; i < qty; i++ )
                dst[ i ] = pkt.s[ i ];
        }

        /**
         * itm_adr 0 goes out as address FF FF, since MasterTx subtracts 1; the register numbers
         * travel in the list instead.
         */
        public void ReadRegList( int slv, int reg[], String dst[], int qty ) throws IOException {
            pkt.slv_adr = ( byte ) slv;
            pkt.fcn = def.RD_REGS_LIST;
            pkt.itm_adr = 0;
            pkt.itm_qty = ( short ) qty;

            for( int i = 0; i < qty; i++ )
                pkt.w[ i ] = ( short ) reg[ i ];

            trf.MasterTx( pkt );

            for( int i = 0; i < qty; i++ )
                dst[ i ] = pkt.s[ i ];
        }

        /**
         * Sends val NUL-terminated with WR_REGS_STR; the reply is accepted without decoding.
         */
        public int WriteReg( int slv, int reg, String val ) throws IOException {
            pkt.slv_adr = ( byte ) slv;
            pkt.fcn = def.WR_REGS_STR;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;
            pkt.s[ 0 ] = val;

            return( trf.MasterTx( pkt ) );
        }

        /**
         * The int is sent as decimal text, e.g. -5 as "-5".
         */
        public int WriteReg( int slv, int reg, int val ) throws IOException {
            pkt.slv_adr = ( byte ) slv;
            pkt.fcn = def.WR_REGS_STR;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;
            pkt.s[ 0 ] = Integer.toString( val );

            return( trf.MasterTx( pkt ) );
        }

        /**
         * Object reads go to CONFIG_ADDRESS with two 32-bit selectors in l[0] and l[1] and the
         * property in w[0]. itm_adr 1 means one property and goes out as address 00 00. The string
         * reply is parsed as in ReadRegInt.
         */
        public int ReadObjInt( int devInstance, int instance, int property ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.RD_OBJ;
            pkt.itm_adr = 1;
            pkt.itm_qty = 1;
            pkt.l[ 0 ] = devInstance;
            pkt.l[ 1 ] = instance;
            pkt.w[ 0 ] = ( short ) property;

            trf.MasterTx( pkt );

            try {
                return( Integer.decode( pkt.s[ 0 ] ) );
            } catch( NumberFormatException ne ) {
                throw new IOException( err.ILLEGAL_DATA_VALUE.name( ) );
            }
        }

        /**
         * Same as ReadObjInt, but with bit 15 set in itm_adr, so the address goes out as 80 00;
         * the count stays 1 because MasterTx masks the bit off.
         */
        public int ReadObjIntX( int devIndex, int index, int property ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.RD_OBJ;
            pkt.itm_adr = ( short ) ( ( 1 << 15 ) | 1 );
            pkt.itm_qty = 1;
            pkt.l[ 0 ] = devIndex;
            pkt.l[ 1 ] = index;
            pkt.w[ 0 ] = ( short ) property;

            trf.MasterTx( pkt );

            try {
                return( Integer.decode( pkt.s[ 0 ] ) );
            } catch( NumberFormatException ne ) {
                throw new IOException( err.ILLEGAL_DATA_VALUE.name( ) );
            }
        }

        /**
         * Same request as ReadObjInt, returning the reply string unparsed.
         */
        public String ReadObjStr( int devInstance, int instance, int property ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.RD_OBJ;
            pkt.itm_adr = 1;
            pkt.itm_qty = 1;
            pkt.l[ 0 ] = devInstance;
            pkt.l[ 1 ] = instance;
            pkt.w[ 0 ] = ( short ) property;

            trf.MasterTx( pkt );

            return( pkt.s[ 0 ] );
        }

        /**
         * Same request as ReadObjIntX, returning the reply string unparsed.
         */
        public String ReadObjStrX( int devIndex, int index, int property ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.RD_OBJ;
            pkt.itm_adr = ( short ) ( ( 1 << 15 ) | 1 );
            pkt.itm_qty = 1;
            pkt.l[ 0 ] = devIndex;
            pkt.l[ 1 ] = index;
            pkt.w[ 0 ] = ( short ) property;

            trf.MasterTx( pkt );

            return( pkt.s[ 0 ] );
        }

        /**
         * Sends the value as decimal text after the property number; a WR_OBJ reply is accepted
         * without decoding.
         */
        public int WriteObj( int devInstance, int instance, int property, int value ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.WR_OBJ;
            pkt.itm_adr = 1;
            pkt.itm_qty = 1;
            pkt.l[ 0 ] = devInstance;
            pkt.l[ 1 ] = instance;
            pkt.w[ 0 ] = ( short ) property;
            pkt.s[ 0 ] = Integer.toString( value );

            return( trf.MasterTx( pkt ) );
        }

        public int WriteObj( int devInstance, int instance, int property, String value ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.WR_OBJ;
            pkt.itm_adr = 1;
            pkt.itm_qty = 1;
            pkt.l[ 0 ] = devInstance;
            pkt.l[ 1 ] = instance;
            pkt.w[ 0 ] = ( short ) property;
            pkt.s[ 0 ] = value;

            return( trf.MasterTx( pkt ) );
        }

        /**
         * Reads a register of the unit at CONFIG_ADDRESS as a string and decodes it as in
         * ReadRegInt.
         */
        public int ReadCfgInt( int reg ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.RD_REGS_STR;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            trf.MasterTx( pkt );

            try {
                return( Integer.decode( pkt.s[ 0 ] ) );
            } catch( NumberFormatException ne ) {
                throw new IOException( err.ILLEGAL_DATA_VALUE.name( ) );
            }
        }

        public String ReadCfgStr( int reg ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.RD_REGS_STR;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;

            trf.MasterTx( pkt );

            return( pkt.s[ 0 ] );
        }

        /**
         * Writes a configuration register at CONFIG_ADDRESS as a NUL-terminated string.
         */
        public int WriteCfg( int reg, String val ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.WR_REGS_STR;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;
            pkt.s[ 0 ] = val;

            return( trf.MasterTx( pkt ) );
        }

        public int WriteCfg( int reg, int val ) throws IOException {
            pkt.slv_adr = ( byte ) CONFIG_ADDRESS;
            pkt.fcn = def.WR_REGS_STR;
            pkt.itm_adr = ( short ) reg;
            pkt.itm_qty = 1;
            pkt.s[ 0 ] = Integer.toString( val );

            return( trf.MasterTx( pkt ) );
        }
    }

    /**
     * Maps a channel and a register to one number, with channels 1000 apart starting at 1000 for
     * channel 0. Channel 0 register 5 gives 1005, and channel 2 register 17 gives 3017. A reg of
     * 1000 or more lands in the next channel's range.
     */
    public static int RegIdx( int chn, int reg ) {
        return( reg + ( chn + 1 ) * 1000 );
    }
}
