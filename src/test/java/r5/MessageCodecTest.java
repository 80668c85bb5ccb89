/*
 * Builds header-framed messages byte by byte and checks that each message class reads a frame
 * completely and writes it back unchanged, and that malformed frames are refused. frame wraps a
 * hex body in the header, while hex and ascii turn readable text into bytes. roundTrip and
 * assertRefused drive a message's read, size and write. The cases cover concrete messages, option
 * lists whose order must survive, abstract families reached through anonymous subclasses that only
 * supply getType, and single-byte corruptions of a good frame.
 */
package r5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import codec.BinaryCodable;
import device.tlv.FlaggedShortElement;
import device.tlv.IntValueElement;
import device.tlv.ShortElement;
import device.tlv.VariableShortElement;
import validation.ValidationException;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MessageCodecTest {

    private static final int CHAP = 0xC223;
    private static final int LCP = 0xC021;
    private static final int PAP = 0xC023;

    private static byte[] hex(String text) {
        // Spaces only aid reading and are stripped; each digit pair is one byte, and an odd last
        // digit is dropped because the byte count rounds down.
        String digits = text.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // A whole frame: magic, length, marker, kind, type, identifier 7, the length after the base part
    private static byte[] frame(int kind, int type, String body) {
        byte[] payload = hex(body);
        // The header is 12 bytes, and the inner length counts from the type byte on. For body AABB
        // the total is 14 and the last header field is 14 - 8 = 6: type, identifier, the 2-byte
        // length itself and 2 body bytes.
        int length = 12 + payload.length;
        return ByteBuffer.allocate(length).putShort((short) 0x1000).putShort((short) length)
                .putShort((short) 0xFF03).putShort((short) kind).put((byte) type).put((byte) 7)
                .putShort((short) (length - 8)).put(payload).array();
    }

    private static void roundTrip(BinaryCodable message, byte[] frame) throws ValidationException {
        // Passes only if read consumes exactly the frame, size() equals its length and write
        // reproduces every byte. A size too large leaves trailing zeros in out and fails the
        // compare; one too small overflows the buffer.
        ByteBuffer in = ByteBuffer.wrap(frame);
        message.read(in);
        assertEquals(frame.length, in.position());
        ByteBuffer out = ByteBuffer.allocate(message.size());
        message.write(out);
        assertArrayEquals(frame, out.array());
    }

    private static void assertRefused(BinaryCodable message, byte[] frame) {
        assertThrows(ValidationException.class, () -> message.read(ByteBuffer.wrap(frame)));
    }

    private static String ascii(String text) {
        // Yields two uppercase hex digits per character, so vpn becomes 76706E, ready to splice
        // into a hex body.
        StringBuilder builder = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /**
     * 16 bytes once parsed; the challenge's leading 10 matches that count, and the refused 0F does
     * not.
     */
    private static final String KEY = "00112233445566778899AABBCCDDEEFF";
    /**
     * S= followed by 40 hex characters, 42 bytes in all.
     */
    private static final String SIGNATURE = ascii("S=0123456789ABCDEF0123456789ABCDEF01234567");

    static class ConfigureRequest extends RecordListMessage {
        /**
         * Fixes the type byte at 1, the type the LCP frames built for it carry.
         */
        @Override
        public byte getType() {
            return 1;
        }
    }

    @Test
    public void lcpConfigureRequestAndChapChallengeReadAndWriteBackUnchanged() throws ValidationException {
        ConfigureRequest request = new ConfigureRequest();
        // Each option is a type byte, a length that counts its own two header bytes, then the
        // value: 01 04 05DC is 4 bytes holding 1500, and 03 05 C223 81 is 5 bytes.
        roundTrip(request, frame(LCP, 1, "01 04 05DC 03 05 C223 81"));
        assertEquals(1500, request.getRecords().getIntChild().getValue());
        assertTrue(request.getRecords().getShortChild() instanceof FlaggedShortElement);

        ChallengeMessage challenge = new ChallengeMessage();
        roundTrip(challenge, frame(CHAP, 1, "10" + KEY + ascii("vpn")));
        assertArrayEquals(hex(KEY), challenge.getKey());
    }

    @Test
    public void lcpOptionsKeepTheirOrderAndUnknownOnes() throws ValidationException {
        // Magic number (unknown here) first, then PAP and MRU
        ConfigureRequest pap = new ConfigureRequest();
        roundTrip(pap, frame(LCP, 1, "05 06 12345678 03 04 C023 01 04 0578"));
        // The 4-byte option 03 with no trailing byte is expected to yield a plain ShortElement,
        // unlike the 5-byte forms.
        assertTrue(pap.getRecords().getShortChild() instanceof ShortElement);
        // CHAP with MD5 (0x05) instead of MS-CHAPv2 keeps its algorithm byte
        ConfigureRequest md5 = new ConfigureRequest();
        roundTrip(md5, frame(LCP, 1, "03 05 C223 05"));
        assertTrue(md5.getRecords().getShortChild() instanceof VariableShortElement);
        // An option set after reading goes after the ones that were read
        ConfigureRequest withMru = new ConfigureRequest();
        withMru.read(ByteBuffer.wrap(frame(LCP, 1, "03 04 C023 05 06 12345678")));
        IntValueElement mru = new IntValueElement();
        mru.setValue(1500);
        withMru.getRecords().setIntChild(mru);
        // size() must count the added option, since the expected frame is 12 + 4 + 6 + 4 = 26
        // bytes.
        ByteBuffer out = ByteBuffer.allocate(withMru.size());
        withMru.write(out);
        assertArrayEquals(frame(LCP, 1, "03 04 C023 05 06 12345678 01 04 05DC"), out.array());
    }

    @Test
    public void concreteMessagesReadAndWriteBackUnchanged() throws ValidationException {
        // 31 is 49, the bytes before the name: 16 of KEY, 8 zeros, 16 of KEY, 8 more and the 00
        // byte.
        roundTrip(new AuthMessage(), frame(CHAP, 2, "31" + KEY + "0000000000000000"
                + KEY + "0123456789ABCDEF" + "00" + ascii("user")));
        roundTrip(new SignatureMessage(), frame(CHAP, 3, SIGNATURE + ascii("M=ok")));
        roundTrip(new DataMessage(), frame(CHAP, 4, ascii("E=691 R=0")));
        roundTrip(new ShortMessage(), frame(LCP, 8, "8057 0102030405"));
        // Each field is a length byte followed by that many characters: 04 for user, 06 for
        // secret.
        roundTrip(new TwoFieldMessage(), frame(PAP, 1, "04" + ascii("user") + "06" + ascii("secret")));
    }

    @Test
    public void abstractFamiliesReadAndWriteBackThroughASubclass() throws ValidationException {
        // Each family is abstract over getType, so an anonymous subclass supplies the type byte
        // its frame carries. Record lengths such as 06 and 0A count their own type and length
        // bytes.
        roundTrip(new RecordMessage() {
            @Override
            public byte getType() {
                return 1;
            }
        }, frame(0x8021, 1, "03 06 0A000001 81 06 08080808"));
        roundTrip(new NestedMessage() {
            @Override
            public byte getType() {
                return 1;
            }
        }, frame(0x8057, 1, "01 0A 0011223344556677"));
        roundTrip(new SizedMessage() {
            @Override
            public byte getType() {
                return 9;
            }
        }, frame(LCP, 9, "12345678 ABCD"));
        roundTrip(new RawPayloadMessage() {
            @Override
            public byte getType() {
                return 12;
            }
        }, frame(LCP, 12, "0102030405"));
        OptionalTailMessage ack = new OptionalTailMessage() {
            @Override
            public byte getType() {
                return 2;
            }
        };
        // 05 matches the five bytes of hello; the refused case at the end states 09 for the same
        // text.
        roundTrip(ack, frame(PAP, 2, "05" + ascii("hello")));
    }

    @Test
    public void malformedFramesAreRefused() {
        byte[] good = frame(CHAP, 4, "AABB");
        // clone gives each case its own copy of the 14-byte frame, so each corrupts exactly one
        // byte. The type becomes 3 instead of DataMessage's 4, the kind becomes C221, and the
        // inner length becomes 9 instead of 6.
        byte[][] bad = {good.clone(), good.clone(), good.clone(), good.clone(), good.clone()};
        bad[0][0] = 0x20; // magic
        bad[1][4] = 0x00; // marker
        bad[2][7] = 0x21; // kind
        bad[3][8] = 0x03; // type
        bad[4][11] = 0x09; // length after the base part
        for (byte[] frame : bad) {
            assertRefused(new DataMessage(), frame);
        }
        // MRU's 4 bytes overrun a container of 3, though the buffer holds them
        byte[] overrun = Arrays.copyOf(frame(LCP, 1, "01 04 05"), 16);
        // The header still declares 15 bytes and an inner length of 7, so the appended DC lies
        // outside the frame.
        overrun[15] = (byte) 0xDC;
        assertRefused(new ConfigureRequest(), overrun);
        // All 16 KEY bytes follow, but the length byte claims 15.
        assertRefused(new ChallengeMessage(), frame(CHAP, 1, "0F" + KEY));
        // Swaps hex 41 for 61 in the ASCII text, turning each A of the signature into a, which
        // SignatureMessage is expected to refuse.
        assertRefused(new SignatureMessage(), frame(CHAP, 3, SIGNATURE.replace("41", "61")));
        // A tail whose length byte disagrees with the header
        assertRefused(new OptionalTailMessage() {
            @Override
            public byte getType() {
                return 2;
            }
        }, frame(PAP, 2, "09" + ascii("hello")));
    }
}
