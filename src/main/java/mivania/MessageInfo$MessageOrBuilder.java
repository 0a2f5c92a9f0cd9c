/*
 * Declares no accessors beyond protobuf lite's MessageLiteOrBuilder, shared by message and
 * builder.
 */
package mivania;

import com.google.protobuf.MessageLiteOrBuilder;

public interface MessageInfo$MessageOrBuilder extends MessageLiteOrBuilder {
}
