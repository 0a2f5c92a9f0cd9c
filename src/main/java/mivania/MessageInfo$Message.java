/*
 * Holds one chat-style message as a protobuf-lite record with seven scalar fields: two strings,
 * two int32 values and three int64 values. Callers can only read fields on the message itself,
 * because its setters are private. Changes go through the nested Builder, which copies its wrapped
 * instance before each write and then calls those private setters. Serialization writes only
 * fields that differ from zero or empty, in field-number order, and caches the computed size.
 * Parsing starts from the shared default instance and reaches the tag-reading loop in
 * dynamicMethod through the library's parse helpers.
 */
package mivania;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * 消息结构
 */
public final class MessageInfo$Message extends
        GeneratedMessageLite<MessageInfo$Message, MessageInfo$Message.Builder> implements
        MessageInfo$MessageOrBuilder {
    /**
     * 消息唯一ID
     */
    public static final int MSGID_FIELD_NUMBER = 1;
    /**
     * Zero counts as unset: writeTo and getSerializedSize skip it, and the visit step treats it as
     * absent, so a real ID of 0 cannot be told apart from no ID.
     */
    private long msgid_;

    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>int32 content_type = 2;</code>
     */
    public static final int CONTENT_TYPE_FIELD_NUMBER = 2;
    /**
     * Like the other int32 field, a negative value is still written, but as a sign-extended varint
     * that takes ten bytes on the wire.
     */
    private int contentType_;

    /**
     * <pre>
     * 消息本身
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    public static final int CONTENT_FIELD_NUMBER = 3;
    /**
     * Never null once constructed, since the constructor and every setter assign a non-null
     * string; the isEmpty checks in writeTo and getSerializedSize depend on that.
     */
    private String content_;

    /**
     * <pre>
     * 序列号，能够唯一标示此消息
     * </pre>
     *
     * <code>int64 sequence = 4;</code>
     */
    public static final int SEQUENCE_FIELD_NUMBER = 4;
    /**
     * As with msgid_, zero means unset and is left out of the encoded form.
     */
    private long sequence_;

    /**
     * <pre>
     * 消息状态
     * </pre>
     *
     * <code>int32 msg_status = 5;</code>
     */
    public static final int MSG_STATUS_FIELD_NUMBER = 5;
    /**
     * Zero is the default and is not serialized; any other value, negative included, is written
     * under field 5.
     */
    private int msgStatus_;

    /**
     * <pre>
     * 当前消息的时间戳
     * </pre>
     *
     * <code>int64 timestamp = 6;</code>
     */
    public static final int TIMESTAMP_FIELD_NUMBER = 6;
    /**
     * Stored as a plain int64; nothing here fixes its unit or epoch, and zero is treated as unset.
     */
    private long timestamp_;

    /**
     * <pre>
     * 附加信息
     * </pre>
     *
     * <code>string extra = 7;</code>
     */
    public static final int EXTRA_FIELD_NUMBER = 7;
    /**
     * Shares content_'s rules: non-null, and the empty string is skipped on output.
     */
    private String extra_;

    /**
     * Private so that new instances come only from the static block, the NEW_MUTABLE_INSTANCE case
     * or the library's copy-on-write path.
     */
    private MessageInfo$Message() {
        // Both string fields start non-null, so a fresh instance can be sized, written or visited
        // without null checks.
        content_ = "";
        extra_ = "";
    }


    /**
     * <pre>
     * 消息唯一ID
     * </pre>
     *
     * <code>int64 msgid = 1;</code>
     */
    public long getMsgid() {
        return msgid_;
    }

    /**
     * <pre>
     * 消息唯一ID
     * </pre>
     *
     * <code>int64 msgid = 1;</code>
     */
    private void setMsgid(long value) {

        msgid_ = value;
    }

    /**
     * <pre>
     * 消息唯一ID
     * </pre>
     *
     * <code>int64 msgid = 1;</code>
     */
    private void clearMsgid() {

        msgid_ = 0L;
    }

    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>int32 content_type = 2;</code>
     */
    public int getContentType() {
        return contentType_;
    }

    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>int32 content_type = 2;</code>
     */
    private void setContentType(int value) {

        contentType_ = value;
    }

    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>int32 content_type = 2;</code>
     */
    private void clearContentType() {

        contentType_ = 0;
    }

    /**
     * <pre>
     * 消息本身
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    public String getContent() {
        return content_;
    }

    /**
     * <pre>
     * 消息本身
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    public ByteString getContentBytes() {
        // Encodes the string again on every call, so repeated calls allocate a new ByteString each
        // time.
        return ByteString.copyFromUtf8(content_);
    }

    /**
     * <pre>
     * 消息本身
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    private void setContent(String value) {
        // Calling getClass on the argument throws NullPointerException for null, so the field can
        // never become null.
        value.getClass();

        content_ = value;
    }

    /**
     * <pre>
     * 消息本身
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    private void clearContent() {

        // Resets to whatever the default instance holds, which the private constructor set, rather
        // than to a separate literal.
        content_ = getDefaultInstance().getContent();
    }

    /**
     * <pre>
     * 消息本身
     * </pre>
     *
     * <code>string content = 3;</code>
     */
    private void setContentBytes(
            ByteString value) {
        // Same null guard as setContent.
        value.getClass();
        // Rejects byte sequences that are not valid UTF-8 before decoding, so the stored string
        // always re-encodes to the same bytes.
        checkByteStringIsUtf8(value);

        content_ = value.toStringUtf8();
    }

    /**
     * <pre>
     * 序列号，能够唯一标示此消息
     * </pre>
     *
     * <code>int64 sequence = 4;</code>
     */
    public long getSequence() {
        return sequence_;
    }

    /**
     * <pre>
     * 序列号，能够唯一标示此消息
     * </pre>
     *
     * <code>int64 sequence = 4;</code>
     */
    private void setSequence(long value) {

        sequence_ = value;
    }

    /**
     * <pre>
     * 序列号，能够唯一标示此消息
     * </pre>
     *
     * <code>int64 sequence = 4;</code>
     */
    private void clearSequence() {

        sequence_ = 0L;
    }

    /**
     * <pre>
     * 消息状态
     * </pre>
     *
     * <code>int32 msg_status = 5;</code>
     */
    public int getMsgStatus() {
        return msgStatus_;
    }

    /**
     * <pre>
     * 消息状态
     * </pre>
     *
     * <code>int32 msg_status = 5;</code>
     */
    private void setMsgStatus(int value) {

        msgStatus_ = value;
    }

    /**
     * <pre>
     * 消息状态
     * </pre>
     *
     * <code>int32 msg_status = 5;</code>
     */
    private void clearMsgStatus() {

        msgStatus_ = 0;
    }

    /**
     * <pre>
     * 当前消息的时间戳
     * </pre>
     *
     * <code>int64 timestamp = 6;</code>
     */
    public long getTimestamp() {
        return timestamp_;
    }

    /**
     * <pre>
     * 当前消息的时间戳
     * </pre>
     *
     * <code>int64 timestamp = 6;</code>
     */
    private void setTimestamp(long value) {

        timestamp_ = value;
    }

    /**
     * <pre>
     * 当前消息的时间戳
     * </pre>
     *
     * <code>int64 timestamp = 6;</code>
     */
    private void clearTimestamp() {

        timestamp_ = 0L;
    }

    /**
     * <pre>
     * 附加信息
     * </pre>
     *
     * <code>string extra = 7;</code>
     */
    public String getExtra() {
        return extra_;
    }

    /**
     * <pre>
     * 附加信息
     * </pre>
     *
     * <code>string extra = 7;</code>
     */
    public ByteString getExtraBytes() {
        return ByteString.copyFromUtf8(extra_);
    }

    /**
     * <pre>
     * 附加信息
     * </pre>
     *
     * <code>string extra = 7;</code>
     */
    private void setExtra(String value) {
        // Null is rejected here in the same way as in setContent.
        value.getClass();

        extra_ = value;
    }

    /**
     * <pre>
     * 附加信息
     * </pre>
     *
     * <code>string extra = 7;</code>
     */
    private void clearExtra() {

        // Takes the default instance's value, keeping the cleared state identical to a freshly
        // built message.
        extra_ = getDefaultInstance().getExtra();
    }

    /**
     * <pre>
     * 附加信息
     * </pre>
     *
     * <code>string extra = 7;</code>
     */
    private void setExtraBytes(
            ByteString value) {
        // The null check runs before the UTF-8 check, so null fails with NullPointerException and
        // not with a UTF-8 error.
        value.getClass();
        // As in setContentBytes, invalid UTF-8 throws before extra_ changes.
        checkByteStringIsUtf8(value);

        extra_ = value.toStringUtf8();
    }

    /**
     * Emits fields in ascending field-number order and leaves out any field at its zero or empty
     * default. For example, msgid 5 with everything else default produces only the two bytes 0x08
     * 0x05.
     */
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (msgid_ != 0L) {
            output.writeInt64(1, msgid_);
        }
        if (contentType_ != 0) {
            output.writeInt32(2, contentType_);
        }
        // The string is written as tag 26, a varint byte length and the UTF-8 bytes; an empty
        // string writes nothing at all.
        if (!content_.isEmpty()) {
            output.writeString(3, getContent());
        }
        if (sequence_ != 0L) {
            output.writeInt64(4, sequence_);
        }
        if (msgStatus_ != 0) {
            output.writeInt32(5, msgStatus_);
        }
        if (timestamp_ != 0L) {
            output.writeInt64(6, timestamp_);
        }
        if (!extra_.isEmpty()) {
            output.writeString(7, getExtra());
        }
    }

    /**
     * Must skip exactly the fields that writeTo skips, or the cached size would disagree with the
     * bytes actually written.
     */
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // Any value other than -1 is taken as already computed and returned at once; the cache is
        // never reset in this class.
        if (size != -1) return size;

        size = 0;
        // Each term covers the tag plus the value. For msgid 5 that is one tag byte and one varint
        // byte, giving 2, while a negative msgid needs ten varint bytes.
        if (msgid_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(1, msgid_);
        }
        if (contentType_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(2, contentType_);
        }
        if (!content_.isEmpty()) {
            // Counts the tag, the length varint and the UTF-8 byte length, which can exceed the
            // character count for non-ASCII text.
            size += CodedOutputStream
                    .computeStringSize(3, getContent());
        }
        if (sequence_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(4, sequence_);
        }
        if (msgStatus_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, msgStatus_);
        }
        if (timestamp_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(6, timestamp_);
        }
        if (!extra_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(7, getExtra());
        }
        // Cached on the instance so that later calls return without walking the fields again.
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Every parseFrom overload hands DEFAULT_INSTANCE to the library helper, which builds a new
     * instance from it and fills it through the MERGE_FROM_STREAM case below.
     */
    public static MessageInfo$Message parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    /**
     * The registry is passed through unchanged; this message declares no extensions, so it adds
     * nothing to the fields read.
     */
    public static MessageInfo$Message parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MessageInfo$Message parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static MessageInfo$Message parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MessageInfo$Message parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static MessageInfo$Message parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then parses exactly that many bytes, which lets
     * several messages share one stream.
     */
    public static MessageInfo$Message parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static MessageInfo$Message parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MessageInfo$Message parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static MessageInfo$Message parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MessageInfo$Message.Builder newBuilder() {
        // The cast is needed because toBuilder is declared with the library's generic builder
        // type.
        return (MessageInfo$Message.Builder) DEFAULT_INSTANCE.toBuilder();
    }

    public static MessageInfo$Message.Builder newBuilder(MessageInfo$Message prototype) {
        // Starts from the default state and merges the prototype's fields on top, so each
        // non-default field of the prototype ends up in the builder.
        return (MessageInfo$Message.Builder) ((MessageInfo$Message.Builder) DEFAULT_INSTANCE
                .toBuilder()).mergeFrom(prototype);
    }

    /**
     * Single dispatch point that the library calls for creation, merging, parsing, parser lookup
     * and default-instance lookup; arg0 and arg1 mean different things in each case.
     */
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new MessageInfo$Message();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new MessageInfo$Message.Builder();
            }

            // arg0 is the visitor and arg1 is the other message. Each field passes a has-value
            // flag for both sides, with zero or empty counting as unset, and the visitor returns
            // the value to keep, which is assigned back to this instance.
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                MessageInfo$Message other = (MessageInfo$Message) arg1;
                msgid_ = visitor.visitLong(msgid_ != 0L,
                        msgid_, other.msgid_ != 0L,
                        other.msgid_);
                contentType_ = visitor.visitInt(contentType_ != 0,
                        contentType_, other.contentType_ != 0,
                        other.contentType_);
                content_ = visitor.visitString(!content_.isEmpty(), content_,
                        !other.content_.isEmpty(), other.content_);
                sequence_ = visitor.visitLong(sequence_ != 0L,
                        sequence_, other.sequence_ != 0L,
                        other.sequence_);
                msgStatus_ = visitor.visitInt(msgStatus_ != 0,
                        msgStatus_, other.msgStatus_ != 0,
                        other.msgStatus_);
                timestamp_ = visitor.visitLong(timestamp_ != 0L,
                        timestamp_, other.timestamp_ != 0L,
                        other.timestamp_);
                extra_ = visitor.visitString(!extra_.isEmpty(), extra_,
                        !other.extra_.isEmpty(), other.extra_);
                MergeFromVisitor arg = MergeFromVisitor.INSTANCE;

                return this;
            }
            // Reads tags until input ends, merging values into this instance, so a field that
            // appears twice keeps its last value.
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is (field number << 3) | wire type, and readTag returns 0 at end
                        // of input, which ends the loop.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown tags are skipped and their data is dropped; skipField
                                // returns false on an end-group tag, which also stops reading.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Tag 8 is field 1 with wire type 0 (varint): (1 << 3) | 0.
                            case 8: {

                                msgid_ = input.readInt64();
                                break;
                            }
                            case 16: {

                                contentType_ = input.readInt32();
                                break;
                            }
                            // Tag 26 is field 3 with wire type 2 (length-delimited): (3 << 3) | 2.
                            // readStringRequireUtf8 throws on invalid UTF-8, so bad bytes never
                            // reach content_.
                            case 26: {
                                String s = input.readStringRequireUtf8();

                                content_ = s;
                                break;
                            }
                            case 32: {

                                sequence_ = input.readInt64();
                                break;
                            }
                            // Tag 40 is field 5 as a varint: (5 << 3) | 0.
                            case 40: {

                                msgStatus_ = input.readInt32();
                                break;
                            }
                            case 48: {

                                timestamp_ = input.readInt64();
                                break;
                            }
                            // Tag 58 is field 7, length-delimited: (7 << 3) | 2, read under the
                            // same UTF-8 check as content.
                            case 58: {
                                String s = input.readStringRequireUtf8();

                                extra_ = s;
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches this partly filled instance to the exception before wrapping
                        // it, so the fields read so far can still be recovered.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Other I/O failures are first turned into InvalidProtocolBufferException
                        // so that every failure carries the unfinished message in the same way.
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking: the volatile PARSER field lets threads skip the lock
                // once the parser exists, and the second check inside the lock stops two threads
                // from each creating one.
                if (PARSER == null) {
                    synchronized (MessageInfo$Message.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
        }
        // Any MethodToInvoke value without a case above ends here.
        throw new UnsupportedOperationException();
    }

    /**
     * 消息结构
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    MessageInfo$Message, MessageInfo$Message.Builder> implements
            MessageInfo$MessageOrBuilder {
        /**
         * The builder starts by wrapping the shared immutable default instance; the first
         * copyOnWrite replaces it with a private mutable copy.
         */
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         * 消息唯一ID
         * </pre>
         *
         * <code>int64 msgid = 1;</code>
         */
        public long getMsgid() {
            // Reads come straight from the wrapped instance and need no copy.
            return instance.getMsgid();
        }

        /**
         * <pre>
         * 消息唯一ID
         * </pre>
         *
         * <code>int64 msgid = 1;</code>
         */
        public MessageInfo$Message.Builder setMsgid(long value) {
            // copyOnWrite must come before the setter, or the write could land on an instance that
            // is already shared, such as the default or a message already returned by build.
            copyOnWrite();
            instance.setMsgid(value);
            return this;
        }

        /**
         * <pre>
         * 消息唯一ID
         * </pre>
         *
         * <code>int64 msgid = 1;</code>
         */
        public MessageInfo$Message.Builder clearMsgid() {
            copyOnWrite();
            instance.clearMsgid();
            return this;
        }

        /**
         * <pre>
         * 消息类型
         * </pre>
         *
         * <code>int32 content_type = 2;</code>
         */
        public int getContentType() {
            return instance.getContentType();
        }

        /**
         * <pre>
         * 消息类型
         * </pre>
         *
         * <code>int32 content_type = 2;</code>
         */
        public MessageInfo$Message.Builder setContentType(int value) {
            copyOnWrite();
            instance.setContentType(value);
            return this;
        }

        /**
         * <pre>
         * 消息类型
         * </pre>
         *
         * <code>int32 content_type = 2;</code>
         */
        public MessageInfo$Message.Builder clearContentType() {
            copyOnWrite();
            instance.clearContentType();
            return this;
        }

        /**
         * <pre>
         * 消息本身
         * </pre>
         *
         * <code>string content = 3;</code>
         */
        public String getContent() {
            return instance.getContent();
        }

        /**
         * <pre>
         * 消息本身
         * </pre>
         *
         * <code>string content = 3;</code>
         */
        public ByteString getContentBytes() {
            return instance.getContentBytes();
        }

        /**
         * <pre>
         * 消息本身
         * </pre>
         *
         * <code>string content = 3;</code>
         */
        public MessageInfo$Message.Builder setContent(
                String value) {
            // A null value passes copyOnWrite and then throws NullPointerException inside the
            // instance setter.
            copyOnWrite();
            instance.setContent(value);
            return this;
        }

        /**
         * <pre>
         * 消息本身
         * </pre>
         *
         * <code>string content = 3;</code>
         */
        public MessageInfo$Message.Builder clearContent() {
            copyOnWrite();
            instance.clearContent();
            return this;
        }

        /**
         * <pre>
         * 消息本身
         * </pre>
         *
         * <code>string content = 3;</code>
         */
        public MessageInfo$Message.Builder setContentBytes(
                ByteString value) {
            copyOnWrite();
            // Invalid UTF-8 throws from the instance setter after the copy has been made, so the
            // builder keeps its previous content value.
            instance.setContentBytes(value);
            return this;
        }

        /**
         * <pre>
         * 序列号，能够唯一标示此消息
         * </pre>
         *
         * <code>int64 sequence = 4;</code>
         */
        public long getSequence() {
            return instance.getSequence();
        }

        /**
         * <pre>
         * 序列号，能够唯一标示此消息
         * </pre>
         *
         * <code>int64 sequence = 4;</code>
         */
        public MessageInfo$Message.Builder setSequence(long value) {
            copyOnWrite();
            instance.setSequence(value);
            return this;
        }

        /**
         * <pre>
         * 序列号，能够唯一标示此消息
         * </pre>
         *
         * <code>int64 sequence = 4;</code>
         */
        public MessageInfo$Message.Builder clearSequence() {
            copyOnWrite();
            instance.clearSequence();
            return this;
        }

        /**
         * <pre>
         * 消息状态
         * </pre>
         *
         * <code>int32 msg_status = 5;</code>
         */
        public int getMsgStatus() {
            return instance.getMsgStatus();
        }

        /**
         * <pre>
         * 消息状态
         * </pre>
         *
         * <code>int32 msg_status = 5;</code>
         */
        public MessageInfo$Message.Builder setMsgStatus(int value) {
            copyOnWrite();
            instance.setMsgStatus(value);
            return this;
        }

        /**
         * <pre>
         * 消息状态
         * </pre>
         *
         * <code>int32 msg_status = 5;</code>
         */
        public MessageInfo$Message.Builder clearMsgStatus() {
            copyOnWrite();
            instance.clearMsgStatus();
            return this;
        }

        /**
         * <pre>
         * 当前消息的时间戳
         * </pre>
         *
         * <code>int64 timestamp = 6;</code>
         */
        public long getTimestamp() {
            return instance.getTimestamp();
        }

        /**
         * <pre>
         * 当前消息的时间戳
         * </pre>
         *
         * <code>int64 timestamp = 6;</code>
         */
        public MessageInfo$Message.Builder setTimestamp(long value) {
            copyOnWrite();
            instance.setTimestamp(value);
            return this;
        }

        /**
         * <pre>
         * 当前消息的时间戳
         * </pre>
         *
         * <code>int64 timestamp = 6;</code>
         */
        public MessageInfo$Message.Builder clearTimestamp() {
            copyOnWrite();
            instance.clearTimestamp();
            return this;
        }

        /**
         * <pre>
         * 附加信息
         * </pre>
         *
         * <code>string extra = 7;</code>
         */
        public String getExtra() {
            return instance.getExtra();
        }

        /**
         * <pre>
         * 附加信息
         * </pre>
         *
         * <code>string extra = 7;</code>
         */
        public ByteString getExtraBytes() {
            return instance.getExtraBytes();
        }

        /**
         * <pre>
         * 附加信息
         * </pre>
         *
         * <code>string extra = 7;</code>
         */
        public MessageInfo$Message.Builder setExtra(
                String value) {
            copyOnWrite();
            instance.setExtra(value);
            return this;
        }

        /**
         * <pre>
         * 附加信息
         * </pre>
         *
         * <code>string extra = 7;</code>
         */
        public MessageInfo$Message.Builder clearExtra() {
            copyOnWrite();
            instance.clearExtra();
            return this;
        }

        /**
         * <pre>
         * 附加信息
         * </pre>
         *
         * <code>string extra = 7;</code>
         */
        public MessageInfo$Message.Builder setExtraBytes(
                ByteString value) {
            copyOnWrite();
            instance.setExtraBytes(value);
            return this;
        }
    }

    private static final MessageInfo$Message DEFAULT_INSTANCE;

    static {
        // Created in the static block so that every parse method and newBuilder above has a ready
        // template when the class first loads.
        DEFAULT_INSTANCE = new MessageInfo$Message();
        // Marks the shared instance as done so that it can be handed to many builders and parsers.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static MessageInfo$Message getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<MessageInfo$Message> PARSER;

    public static Parser<MessageInfo$Message> parser() {
        // Resolves through the GET_PARSER case, so the first call creates the shared parser and
        // later calls reuse it.
        return DEFAULT_INSTANCE.getParserForType();
    }
}
