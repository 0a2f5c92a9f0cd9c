package barcode.datamatrix;

class AsciiEncoder implements Encoder {
	
  private int backtrack(EncoderContext context, StringBuilder buffer, StringBuilder otherBuffer, int untilMark) {
    int len = buffer.length();
    buffer.delete(len - untilMark, len);
    context.pos--;
    int c = encodeChar(context.getCurrentChar(), otherBuffer);
    context.resetSymbolInfo();
    return c;
  }
    
  private static String decodeTriplet(CharSequence s, int index) {
    int v = (int)s.charAt(index) * 1600 + (int)s.charAt(index+1) * 40 + (int)s.charAt(index+2) + 1;
    char c1 = (char)(v / 256);
    char c2 = (char)(v % 256);
    return new String(new char[]{c1, c2});
  }
  
  static void writeCodewordsFromTriplet(EncoderContext context, StringBuilder buffer) {
	context.writeString(decodeTriplet(buffer, 0));
    buffer.delete(0, 3);
  }  
  
  @Override
  public void encode(EncoderContext context) {
    StringBuilder buffer = new StringBuilder();
    while (context.hasMoreChars()) {
      char c = context.getCurrentChar();
      context.pos++;
      int untilCount = encodeChar(c, buffer);

      int newDataCount = buffer.length() / 3 * 2;
      int codewordsCount = context.getCodewordCount() + newDataCount;
      context.updateSymbolInfo(codewordsCount);
      int remain = context.getSymbolInfo().getDataCapacity() - codewordsCount;
      
      if (!context.hasMoreChars()) {
        StringBuilder tempBuffer = new StringBuilder();
        if (buffer.length() % 3 == 2) {
          if (remain < 2 || remain > 2) {
            untilCount = backtrack(context, buffer, tempBuffer, untilCount);
          }
        }
        while (buffer.length() % 3 == 1 && ((untilCount <= 3 && remain != 1) || untilCount > 3)) {
          untilCount = backtrack(context, buffer, tempBuffer, untilCount);
        }
        break;
      }

      if ((buffer.length() % 3) == 0) {
        int newMode = EncodingUtils.lookAhead(context.getMessage(), context.pos, getEncodingMode());
        if (newMode != getEncodingMode()) {
          context.setNewEncoding(0);
          break;
        }
      }
    }
    handleEndOfData(context, buffer);
  }  
  
  int encodeChar(char c, StringBuilder sb) {
    if (c == ' ') {
      sb.append((char) 3);
      return 1;
    }
    if (c >= '0' && c <= '9') {
      sb.append((char) (c - 48 + 4));
      return 1;
    }
    if (c >= 'A' && c <= 'Z') {
      sb.append((char) (c - 65 + 14));
      return 1;
    }
    if (c >= 0 && c <= 31) {
      sb.append((char) 0);
      sb.append(c);
      return 2;
    }
    if (c >= 33 && c <= 47) {
      sb.append((char) 1);
      sb.append((char) (c - 33));
      return 2;
    }
    if (c >= 58 && c <= 64) {
      sb.append((char) 1);
      sb.append((char) (c - 58 + 15));
      return 2;
    }
    if (c >= 91 && c <= 95) {
      sb.append((char) 1);
      sb.append((char) (c - 91 + 22));
      return 2;
    }
    if (c >= 96 && c <= 127) {
      sb.append((char) 2);
      sb.append((char) (c - 96));
      return 2;
    }
    if (c >= 128) {
      sb.append("\1\u001e");
      int len = 2;
      len += encodeChar((char) (c - 128), sb);
      return len;
    }
    throw new IllegalArgumentException("Illegal character: " + c);
  }
  
  public int getEncodingMode() {
    return 1;
  }
  
  void handleEndOfData(EncoderContext context, StringBuilder buffer) {
	int newDataCount = buffer.length() / 3 * 2;
    int remain = buffer.length() % 3;
    
    int codewordsCount = context.getCodewordCount() + newDataCount;
    context.updateSymbolInfo(codewordsCount);
    int remain2 = context.getSymbolInfo().getDataCapacity() - codewordsCount;
    
    if (remain == 2) {
      buffer.append('\u0000');
      while (buffer.length() >= 3) {
    	writeCodewordsFromTriplet(context, buffer);
      }
      if (context.hasMoreChars()) {
        context.writeChar('\u00fe');
      }
    } else if (remain2 == 1 && remain == 1) {
      while (buffer.length() >= 3) {
    	writeCodewordsFromTriplet(context, buffer);
      }
      if (context.hasMoreChars()) {
        context.writeChar('\u00fe');
      }
      context.pos--;
    } else if (remain == 0) {
      while (buffer.length() >= 3) {
    	writeCodewordsFromTriplet(context, buffer);
      }
      if (remain2 > 0 || context.hasMoreChars()) {
        context.writeChar('\u00fe');
      }
    } else {
      throw new IllegalStateException("Unexpected case. Please report!");
    }
    context.setNewEncoding(0);  // Go back to ASCII encodation
  }  
}
