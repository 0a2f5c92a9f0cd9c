/*
 * Holds an AVC decoder configuration record: one constructor reads it from a ByteBuffer, write
 * puts it back, and size gives the byte count write produces. The layout is four single bytes, two
 * bit-packed bytes, length-prefixed SPS entries, a PPS count with its entries, and, for profiles
 * 100, 110, 122 or 144 when extensions are present, three bit-packed bytes plus SPS extension
 * entries. Padding bits are kept as read, so a parsed record can be written back with the same
 * bits. The reader, write and size must change together.
 */
package media.avc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mp4.io.Mp4Reader;
import mp4.io.Mp4Writer;

import org.mp4parser.boxes.iso14496.part1.objectdescriptors.BitReaderBuffer;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.BitWriterBuffer;

public class AvcDecoderConfigRecord {
    public int avcLevelIndication;
    public int avcProfileIndication;
    public int bitDepthChromaMinus8;
    public int bitDepthChromaPaddingBits;
    public int bitDepthLumaMinus8;
    public int bitDepthLumaPaddingBits;
    public int chromaFormat;
    public int chromaFormatPaddingBits;
    public int configurationVersion;
    /**
     * True by default. The reader clears it when fewer than 4 bytes remain after the PPS entries.
     */
    public boolean hasExts;
    /**
     * Two bits wide, so 0 to 3.
     */
    public int lengthSizeMinusOne;
    public int lengthSizeMinusOnePaddingBits;
    public int numberOfSpsPaddingBits;
    public List<byte[]> ppsList;
    public int profileCompatibility;
    public List<byte[]> spsExtList;
    public List<byte[]> spsList;

    /**
     * Starts with empty lists, chromaFormat 1 and both bit depths 0. The padding defaults 63 and 7
     * set every bit of their 6-bit and 3-bit fields.
     */
    public AvcDecoderConfigRecord() {
        this.spsList = new ArrayList();
        this.ppsList = new ArrayList();
        this.hasExts = true;
        this.chromaFormat = 1;
        this.bitDepthLumaMinus8 = 0;
        this.bitDepthChromaMinus8 = 0;
        this.spsExtList = new ArrayList();
        this.lengthSizeMinusOnePaddingBits = 63;
        this.numberOfSpsPaddingBits = 7;
        this.chromaFormatPaddingBits = 31;
        this.bitDepthLumaPaddingBits = 31;
        this.bitDepthChromaPaddingBits = 31;
    }

    /**
     * Consumes the buffer from its current position in field order. An SPS, PPS or extension
     * length larger than the bytes left makes get throw BufferUnderflowException.
     */
    public AvcDecoderConfigRecord(ByteBuffer byteBuffer) {
        this.spsList = new ArrayList();
        this.ppsList = new ArrayList();
        this.hasExts = true;
        this.chromaFormat = 1;
        this.bitDepthLumaMinus8 = 0;
        this.bitDepthChromaMinus8 = 0;
        this.spsExtList = new ArrayList();
        this.lengthSizeMinusOnePaddingBits = 63;
        this.numberOfSpsPaddingBits = 7;
        this.chromaFormatPaddingBits = 31;
        this.bitDepthLumaPaddingBits = 31;
        this.bitDepthChromaPaddingBits = 31;
        this.configurationVersion = Mp4Reader.readUInt8(byteBuffer);
        this.avcProfileIndication = Mp4Reader.readUInt8(byteBuffer);
        this.profileCompatibility = Mp4Reader.readUInt8(byteBuffer);
        this.avcLevelIndication = Mp4Reader.readUInt8(byteBuffer);
        // Reads two packed bytes, 6 padding and 2 length bits, then 3 padding and 5 count bits.
        // The plain buffer reads after this depend on the buffer having moved past those bytes.
        BitReaderBuffer bitReader = new BitReaderBuffer(byteBuffer);
        this.lengthSizeMinusOnePaddingBits = bitReader.readBits(6);
        this.lengthSizeMinusOne = bitReader.readBits(2);
        this.numberOfSpsPaddingBits = bitReader.readBits(3);
        // Five bits, so at most 31 SPS entries.
        int spsCount = bitReader.readBits(5);
        for (int i = 0; i < spsCount; i++) {
            // Each entry has an unsigned 16-bit length prefix, so it holds up to 65535 bytes.
            byte[] bArr = new byte[Mp4Reader.readUInt16(byteBuffer)];
            byteBuffer.get(bArr);
            this.spsList.add(bArr);
        }
        // The PPS count is a full byte, so up to 255 entries.
        long readUInt8 = Mp4Reader.readUInt8(byteBuffer);
        for (int i2 = 0; i2 < readUInt8; i2++) {
            byte[] bArr2 = new byte[Mp4Reader.readUInt16(byteBuffer)];
            byteBuffer.get(bArr2);
            this.ppsList.add(bArr2);
        }
        // A buffer that ends right after the PPS entries, or within 3 bytes of them, is treated as
        // having no extension block.
        if (byteBuffer.remaining() < 4) {
            this.hasExts = false;
        }
        if (this.hasExts) {
            int i3 = this.avcProfileIndication;
            if (i3 == 100 || i3 == 110 || i3 == 122 || i3 == 144) {
                BitReaderBuffer bitReader2 = new BitReaderBuffer(byteBuffer);
                this.chromaFormatPaddingBits = bitReader2.readBits(6);
                this.chromaFormat = bitReader2.readBits(2);
                this.bitDepthLumaPaddingBits = bitReader2.readBits(5);
                this.bitDepthLumaMinus8 = bitReader2.readBits(3);
                this.bitDepthChromaPaddingBits = bitReader2.readBits(5);
                this.bitDepthChromaMinus8 = bitReader2.readBits(3);
                long readUInt82 = Mp4Reader.readUInt8(byteBuffer);
                for (int i4 = 0; i4 < readUInt82; i4++) {
                    byte[] bArr3 = new byte[Mp4Reader.readUInt16(byteBuffer)];
                    byteBuffer.get(bArr3);
                    this.spsExtList.add(bArr3);
                }
                // Returning keeps the parsed chroma and bit-depth values, which the -1 assignments
                // below would otherwise replace.
                return;
            }
        }
        // -1 marks these fields as absent when no extension block was parsed. The no-argument
        // constructor keeps 1, 0 and 0 instead.
        this.chromaFormat = -1;
        this.bitDepthChromaMinus8 = -1;
        this.bitDepthLumaMinus8 = -1;
    }

    /**
     * The buffer needs at least size() bytes remaining. The extension block is written under the
     * same hasExts and profile test the reader uses, so a record read without one is written
     * without one.
     */
    public void write(ByteBuffer byteBuffer) {
        Mp4Writer.writeUInt8(byteBuffer, this.configurationVersion);
        Mp4Writer.writeUInt8(byteBuffer, this.avcProfileIndication);
        Mp4Writer.writeUInt8(byteBuffer, this.profileCompatibility);
        Mp4Writer.writeUInt8(byteBuffer, this.avcLevelIndication);
        BitWriterBuffer bitWriter = new BitWriterBuffer(byteBuffer);
        bitWriter.writeBits(this.lengthSizeMinusOnePaddingBits, 6);
        bitWriter.writeBits(this.lengthSizeMinusOne, 2);
        bitWriter.writeBits(this.numberOfSpsPaddingBits, 3);
        bitWriter.writeBits(this.spsList.size(), 5);
        for (byte[] bArr : this.spsList) {
            Mp4Writer.writeUInt16(byteBuffer, bArr.length);
            byteBuffer.put(bArr);
        }
        Mp4Writer.writeUInt8(byteBuffer, this.ppsList.size());
        for (byte[] bArr2 : this.ppsList) {
            Mp4Writer.writeUInt16(byteBuffer, bArr2.length);
            byteBuffer.put(bArr2);
        }
        if (this.hasExts) {
            int i = this.avcProfileIndication;
            if (i == 100 || i == 110 || i == 122 || i == 144) {
                BitWriterBuffer bitWriter2 = new BitWriterBuffer(byteBuffer);
                bitWriter2.writeBits(this.chromaFormatPaddingBits, 6);
                bitWriter2.writeBits(this.chromaFormat, 2);
                bitWriter2.writeBits(this.bitDepthLumaPaddingBits, 5);
                bitWriter2.writeBits(this.bitDepthLumaMinus8, 3);
                bitWriter2.writeBits(this.bitDepthChromaPaddingBits, 5);
                bitWriter2.writeBits(this.bitDepthChromaMinus8, 3);
                Mp4Writer.writeUInt8(byteBuffer, this.spsExtList.size());
                for (byte[] bArr3 : this.spsExtList) {
                    Mp4Writer.writeUInt16(byteBuffer, bArr3.length);
                    byteBuffer.put(bArr3);
                }
            }
        }
    }

    /**
     * Starts at 6 for the four single bytes and two packed bytes, and adds 2 per entry for its
     * length prefix. It adds 1 for the PPS count byte, and 4 for the extension's three packed
     * bytes and count. For example, one 10-byte SPS and one 4-byte PPS with a profile outside the
     * four gives 6 + 12 + 1 + 6 = 25.
     */
    public long size() {
        Iterator<byte[]> it = this.spsList.iterator();
        long j = 6;
        while (it.hasNext()) {
            j = j + 2 + it.next().length;
        }
        long j2 = j + 1;
        Iterator<byte[]> it2 = this.ppsList.iterator();
        while (it2.hasNext()) {
            j2 = j2 + 2 + it2.next().length;
        }
        if (this.hasExts) {
            int i = this.avcProfileIndication;
            if (i == 100 || i == 110 || i == 122 || i == 144) {
                long j3 = j2 + 4;
                Iterator<byte[]> it3 = this.spsExtList.iterator();
                while (it3.hasNext()) {
                    j3 = j3 + 2 + it3.next().length;
                }
                return j3;
            }
        }
        return j2;
    }

    /**
     * Absent extension fields appear here as the -1 set by the reader.
     */
    public String toString() {
        return "AvcDecoderConfigurationRecord{configurationVersion=" + this.configurationVersion + ", avcProfileIndication=" + this.avcProfileIndication + ", profileCompatibility=" + this.profileCompatibility + ", avcLevelIndication=" + this.avcLevelIndication + ", lengthSizeMinusOne=" + this.lengthSizeMinusOne + ", hasExts=" + this.hasExts + ", chromaFormat=" + this.chromaFormat + ", bitDepthLumaMinus8=" + this.bitDepthLumaMinus8 + ", bitDepthChromaMinus8=" + this.bitDepthChromaMinus8 + ", lengthSizeMinusOnePaddingBits=" + this.lengthSizeMinusOnePaddingBits + ", numberOfSequenceParameterSetsPaddingBits=" + this.numberOfSpsPaddingBits + ", chromaFormatPaddingBits=" + this.chromaFormatPaddingBits + ", bitDepthLumaMinus8PaddingBits=" + this.bitDepthLumaPaddingBits + ", bitDepthChromaMinus8PaddingBits=" + this.bitDepthChromaPaddingBits + '}';
    }
}
