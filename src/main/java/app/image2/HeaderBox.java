/*
 * Serializes a fixed 78-byte header record, followed by child boxes, for an MP4-style container.
 * getSize must agree with what getBox writes: the box header, 78 content bytes and then the
 * container's children. Defaults are 72 dpi on both axes, one channel, an empty label, 24-bit
 * depth and three zero time scales.
 */
package app.image2;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import mp4.io.Mp4Writer;

import org.mp4parser.tools.Utf8;

public final class HeaderBox extends AbstractBox {

  private double dpiX;
  private double dpiY;
  private int channels;
  private int widthHint;
  private int heightHint;
  private String label;
  private int bitDepth;
  private long[] timeScales;


  public HeaderBox(String type) {
    super(type);
    dpiX = 72;
    dpiY = 72;
    channels = 1;
    label = "";
    bitDepth = 24;
    timeScales = new long[3];

  }

  public int getBitDepth() {
    return bitDepth;
  }

  public int getChannels() {
    return channels;
  }


  public int getHeightHint() {
    return heightHint;
  }

  public double getDpiX() {
    return dpiX;
  }

  public double getDpiY() {
    return dpiY;
  }

  public int getWidthHint() {
    return widthHint;
  }

  public void setBitDepth(int bitDepth) {
    this.bitDepth = bitDepth;
  }

  public void setChannels(int channels) {
    this.channels = channels;
  }

  public void setHeightHint(int height) {
    this.heightHint = height;
  }

  public void setDpiX(double dpiX) {
    this.dpiX = dpiX;
  }

  public void setDpiY(double dpiY) {
    this.dpiY = dpiY;
  }

  public void setWidthHint(int width) {
    this.widthHint = width;
  }

  /**
   * @inheritDoc
   */
  @Override
  public long getSize() {
    long contentSize = getContainerSize();
    contentSize += 78;
    // The header is 8 bytes, or 16 when largeBox is set or the size would reach 2^32. For example,
    // with no children the size is 78 + 8 = 86.
    contentSize += (!largeBox && contentSize + 8 < 0x100000000L) ? 8 : 16;

    return contentSize;
  }

  /**
   * @inheritDoc
   */
  @Override
  public void getBox(WritableByteChannel writableByteChannel)
      throws IOException {
    writableByteChannel.write(getHeader());

    ByteBuffer byteBuffer;
    // The buffer starts zero-filled, so skipping to position 6 leaves six zero bytes. The fields
    // below add up to 72 more bytes (2+2+2+12+2+2+4+4+4+2+1+31+2+2).
    byteBuffer = ByteBuffer.allocate(6 + 72);
    ((Buffer) byteBuffer).position(6);
    Mp4Writer.writeUInt16(byteBuffer, repeatCount);
    Mp4Writer.writeUInt16(byteBuffer, 0);
    Mp4Writer.writeUInt16(byteBuffer, 0);
    Mp4Writer.writeUInt32(byteBuffer, timeScales[0]);
    Mp4Writer.writeUInt32(byteBuffer, timeScales[1]);
    Mp4Writer.writeUInt32(byteBuffer, timeScales[2]);
    Mp4Writer.writeUInt16(byteBuffer, getWidthHint());
    Mp4Writer.writeUInt16(byteBuffer, getHeightHint());
    // In 16.16 fixed point, the default 72 dpi is stored as 0x00480000.
    Mp4Writer.writeFixed1616(byteBuffer, getDpiX());
    Mp4Writer.writeFixed1616(byteBuffer, getDpiY());
    Mp4Writer.writeUInt32(byteBuffer, 0L);
    Mp4Writer.writeUInt16(byteBuffer, getChannels());
    Mp4Writer
        .writeUInt8(byteBuffer, Utf8.utf8StringLengthInBytes(getLabel()));  //short length of label
    byteBuffer.put(Utf8.convert(getLabel()));  // the label
    // The label plus its padding always fills 31 bytes, so a label longer than 31 UTF-8 bytes
    // would overflow the 78-byte buffer.
    for (int i = Utf8.utf8StringLengthInBytes(getLabel()); i < 31; i++) {
      byteBuffer.put((byte) 0);  // fill with zeroes
    }
    Mp4Writer.writeUInt16(byteBuffer, getBitDepth());
    Mp4Writer.writeUInt16(byteBuffer, 65535);
    ((Buffer) byteBuffer).rewind();
    writableByteChannel.write(byteBuffer);
    writeContainer(writableByteChannel);
  }

  public String getLabel() {
    return label;
  }
}
