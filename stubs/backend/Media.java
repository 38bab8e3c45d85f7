// Stand-in for the app's backend service used by the tests and the start command: the media it
// serves, all generated (solid-colour PNG images, HLS playlists, MPEG-TS segments, a WAV tone and
// an unsigned update archive).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    static final int LIVE_SEGMENT_SECONDS = 6, VOD_SEGMENT_SECONDS = 10;

    private Media() {}

    /** A 16x9 PNG in one colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int w = 16, h = 9, rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);                                           // filter: none
                for (int x = 0; x < w; x++) z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length);
        d.write(type.getBytes(StandardCharsets.US_ASCII));
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /** One second of a 880 Hz sine, 8 kHz 16-bit mono WAV. */
    static byte[] tone() {
        int rate = 8000, n = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * 880 * i / rate) * 8000));
        return b.array();
    }

    /** An unsigned archive standing in for the update package (the app must reject it). */
    static byte[] updateArchive(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("placeholder update " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A sliding live playlist: three segments ending at the current one. */
    static String livePlaylist(long nowMillis) {
        long last = nowMillis / 1000 / LIVE_SEGMENT_SECONDS;
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + LIVE_SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + (last - 2) + "\n");
        for (long i = last - 2; i <= last; i++) s.append("#EXTINF:").append(LIVE_SEGMENT_SECONDS).append(".0,\n").append(i).append(".ts\n");
        return s.toString();
    }

    /** A recording's playlist: complete (VOD) when finished, growing (EVENT) while still recording. */
    static String recordingPlaylist(int seconds, boolean finished) {
        int count = Math.max(1, (seconds + VOD_SEGMENT_SECONDS - 1) / VOD_SEGMENT_SECONDS);
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + VOD_SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:" + (finished ? "VOD" : "EVENT") + "\n");
        for (int i = 0; i < count; i++) {
            int len = Math.min(VOD_SEGMENT_SECONDS, Math.max(1, seconds - i * VOD_SEGMENT_SECONDS));
            s.append("#EXTINF:").append(len).append(".0,\n").append(i).append(".ts\n");
        }
        return s.append(finished ? "#EXT-X-ENDLIST\n" : "").toString();
    }

    // ---- MPEG-TS: PAT, PMT (one AAC/ADTS stream on PID 0x101), one PES of silent 8 kHz frames ----

    private static final int PMT_PID = 0x100, AUDIO_PID = 0x101;
    private static final byte[] SILENT_FRAME = {0x00, (byte) 0xc8, 0x00, (byte) 0x80, 0x23, (byte) 0x80};

    /** A segment of `seconds` starting at `startSeconds` on the stream's timeline. */
    static byte[] segment(long startSeconds, int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cc = new int[0x2000];
        packets(out, cc, 0, section(0x00, new byte[] {0x00, 0x01, (byte) (0xe0 | PMT_PID >> 8), (byte) PMT_PID}), true);
        packets(out, cc, PMT_PID, section(0x02, new byte[] {(byte) (0xe0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xf0, 0x00, // PCR PID
                0x0f, (byte) (0xe0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xf0, 0x00}), true);              // ADTS audio
        ByteArrayOutputStream es = new ByteArrayOutputStream();
        int frames = seconds * 8000 / 1024;
        for (int i = 0; i < frames; i++) {
            int len = 7 + SILENT_FRAME.length;   // ADTS header: AAC LC, 8 kHz (index 11), mono, no CRC
            es.write(new byte[] {(byte) 0xff, (byte) 0xf1, (byte) (0x40 | 11 << 2), (byte) (0x40 | len >> 11),
                    (byte) (len >> 3), (byte) ((len & 7) << 5 | 0x1f), (byte) 0xfc}, 0, 7);
            es.write(SILENT_FRAME, 0, SILENT_FRAME.length);
        }
        long pts = (startSeconds * 90000 + 90000) & 0x1ffffffffL;
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        int pesLength = 3 + 5 + es.size();
        pes.write(new byte[] {0, 0, 1, (byte) 0xc0, (byte) (pesLength >> 8), (byte) pesLength, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | (pts >> 29) & 0x0e), (byte) (pts >> 22), (byte) (0x01 | (pts >> 14) & 0xfe), (byte) (pts >> 7),
                (byte) (0x01 | (pts << 1) & 0xfe)}, 0, 14);
        pes.write(es.toByteArray(), 0, es.size());
        packets(out, cc, AUDIO_PID, pes.toByteArray(), false);
        return out.toByteArray();
    }

    /** A PSI section (PAT: table 0, PMT: table 2) with its MPEG CRC, behind a pointer field. */
    private static byte[] section(int tableId, byte[] body) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        int length = 5 + body.length + 4;
        s.write(0);                                                   // pointer field
        s.write(tableId);
        s.write(0xb0 | length >> 8);
        s.write(length);
        s.write(new byte[] {0x00, 0x01, (byte) 0xc1, 0x00, 0x00}, 0, 5); // stream/program 1, version 0, section 0 of 0
        s.write(body, 0, body.length);
        byte[] b = s.toByteArray();
        int crc = 0xffffffff;
        for (int i = 1; i < b.length; i++) {
            crc ^= (b[i] & 0xff) << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? crc << 1 ^ 0x04c11db7 : crc << 1;
        }
        s.write(new byte[] {(byte) (crc >> 24), (byte) (crc >> 16), (byte) (crc >> 8), (byte) crc}, 0, 4);
        return s.toByteArray();
    }

    /** Splits a payload into 188-byte packets; the last one is padded (0xff for PSI, adaptation stuffing for PES). */
    private static void packets(ByteArrayOutputStream out, int[] cc, int pid, byte[] payload, boolean psi) {
        for (int pos = 0; pos < payload.length; ) {
            int n = Math.min(184, payload.length - pos), stuffing = psi ? 0 : 184 - n;
            out.write(0x47);
            out.write((pos == 0 ? 0x40 : 0) | pid >> 8);
            out.write(pid);
            out.write((stuffing > 0 ? 0x30 : 0x10) | cc[pid]++ & 0x0f);
            if (stuffing > 0) {
                out.write(stuffing - 1);                              // adaptation field length
                if (stuffing > 1) out.write(0x00);                     // no flags
                for (int i = 2; i < stuffing; i++) out.write(0xff);
            }
            out.write(payload, pos, n);
            for (int i = n + stuffing; i < 184; i++) out.write(0xff);
            pos += n;
        }
    }
}
