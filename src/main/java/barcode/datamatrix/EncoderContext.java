/*
 * Carries the state of one Data Matrix encoding run: the message as ISO-8859-1 characters, the
 * codewords written so far, the read position and the chosen symbol size. Encoders read the char
 * at pos and advance it, append codewords, and call updateSymbolInfo with a projected codeword
 * count so that a large enough symbol is picked. newEncoding signals a switch to another mode,
 * with -1 meaning none. skipAtEnd shortens the readable part of the message.
 */
package barcode.datamatrix;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.nio.charset.StandardCharsets;

final class EncoderContext {

  private final String msg;
  private SymbolShapeHint shapeHint;
  private Dimension lowSymbol;
  private Dimension highSymbol;

  private final StringBuilder codewords;
  private int newEncoding;
  private int skipAtEnd;
  int pos;
  private SymbolInfo symbolInfo;

  EncoderContext(String msg) {
    byte[] msgBinary = msg.getBytes(StandardCharsets.ISO_8859_1);
    StringBuilder sb = new StringBuilder(msgBinary.length);
    for (int i = 0, c = msgBinary.length; i < c; i++) {
      char ch = (char) (msgBinary[i] & 0xff);
      // getBytes writes '?' for characters ISO-8859-1 cannot represent, so a '?' byte whose source
      // char was not '?' marks such a character and is rejected.
      if (ch == '?' && msg.charAt(i) != '?') {
        throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
      }
      sb.append(ch);
    }

    this.msg = sb.toString();
    this.shapeHint = SymbolShapeHint.FORCE_NONE;
    this.codewords = new StringBuilder(msg.length());
    this.newEncoding = -1;
  }

  /**
   * Message length minus skipAtEnd; hasMoreChars and getRemainingChars both measure against this,
   * e.g. length 10 with skipAtEnd 2 stops reading at pos 8.
   */
  private int remaining() {
    return msg.length() - skipAtEnd;
  }

  public int getCodewordCount() {
    return this.codewords.length();
  }

  public StringBuilder getCodewords() {
    return codewords;
  }

  public char getCurrentChar() {
    return msg.charAt(pos);
  }

  public String getMessage() {
    return msg;
  }

  public int getNewEncoding() {
    return newEncoding;
  }

  public int getRemainingChars() {
    return remaining() - pos;
  }

  public SymbolInfo getSymbolInfo() {
    return symbolInfo;
  }

  public boolean hasMoreChars() {
    return pos < remaining();
  }

  public void clearNewEncoding() {
    newEncoding = -1;
  }

  public void resetSymbolInfo() {
    symbolInfo = null;
  }

  public void setSymbolLimits(Dimension lowSymbol, Dimension highSymbol) {	
    this.lowSymbol = lowSymbol;
    this.highSymbol = highSymbol;
  }

  public void setSkipAtEnd(int count) {
    this.skipAtEnd = count;
  }

  public void setShapeHint(SymbolShapeHint shapeHint) {
    this.shapeHint = shapeHint;
  }

  public void setNewEncoding(int newEncoding) {
    this.newEncoding = newEncoding;
  }

  public void updateSymbolInfo() {
    updateSymbolInfo(getCodewordCount());
  }

  public void updateSymbolInfo(int len) {
    // A new symbol is looked up only when none is cached or len exceeds the cached capacity, so
    // the size never shrinks unless resetSymbolInfo clears it first. E.g. capacity 8 with len 8
    // keeps the symbol, while len 9 triggers a lookup.
    if (symbolInfo == null || len > symbolInfo.getDataCapacity()) {
      symbolInfo = SymbolInfo.lookup(
          len,
          shapeHint,
          lowSymbol,
          highSymbol,
          true);
    }
  }

  public void writeChar(final char c) {
    codewords.append(c);
  }

  public void writeString(String str) {
    codewords.append(str);
  }  
}
