/*
 * Empty protocol buffer lite message shaped like HeartBeat$HeartBeatRequest: it declares no
 * fields, discards every field found while parsing and serializes to zero bytes. The static
 * parseFrom and parseDelimitedFrom overloads pass DEFAULT_INSTANCE to GeneratedMessageLite, which
 * calls back into dynamicMethod to create builders, fresh instances and the shared parser.
 */
package oblarix;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class HeartBeat$HeartBeatResponse extends GeneratedMessageLite<HeartBeat$HeartBeatResponse, HeartBeat$HeartBeatResponse.Builder> implements HeartBeat$HeartBeatResponseOrBuilder {
    /**
     * Frozen in the static block before any caller can reach it; every parse, builder and
     * getDefaultInstance path starts from this object.
     */
    private static final HeartBeat$HeartBeatResponse DEFAULT_INSTANCE;
    /**
     * Built on the first GET_PARSER request; volatile so the double-checked locking around it
     * publishes a complete parser to other threads.
     */
    private static volatile Parser<HeartBeat$HeartBeatResponse> PARSER;

    static {
        DEFAULT_INSTANCE = new HeartBeat$HeartBeatResponse();
        DEFAULT_INSTANCE.makeImmutable();
    }

    private HeartBeat$HeartBeatResponse() {
    }

    public static HeartBeat$HeartBeatResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Reads a varint length prefix first and then only that many bytes, so consecutive messages on
     * one stream can be read one by one.
     */
    public static HeartBeat$HeartBeatResponse parseDelimitedFrom(InputStream input) throws IOException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static HeartBeat$HeartBeatResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<HeartBeat$HeartBeatResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // A merge visit has no fields to combine, so it leaves this message as it is and
            // returns it.
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                HeartBeat$HeartBeatResponse other = (HeartBeat$HeartBeatResponse) arg1;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                // The loop ends when readTag returns 0 at end of input or when skipField returns
                // false for an end-group tag; any other tag's value is skipped and lost. Example:
                // input holding field 2 as a length-delimited string reads one tag, skips the
                // string and stops at the next readTag.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0 && input.skipField(tag)) {
                            continue;
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Errors leave as a RuntimeException carrying this partially read message;
                        // an IOException is converted to InvalidProtocolBufferException before
                        // wrapping.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case NEW_MUTABLE_INSTANCE:
                return new HeartBeat$HeartBeatResponse();
            // No field is required, so the default instance is returned here whatever the message
            // holds.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // A second null check inside the class lock keeps racing first calls from building
                // two parsers.
                if (PARSER == null) {
                    synchronized (HeartBeat$HeartBeatResponse.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    @Override
    public int getSerializedSize() {
        // A value of -1 marks the size as not yet computed; the first call caches 0, which every
        // later call returns directly.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        this.memoizedSerializedSize = 0;
        return 0;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
    }

    public static Builder newBuilder(HeartBeat$HeartBeatResponse prototype) {
        // The prototype contributes nothing because there are no fields to merge, so this behaves
        // like newBuilder().
        return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
    }

    public static HeartBeat$HeartBeatResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static HeartBeat$HeartBeatResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static HeartBeat$HeartBeatResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static HeartBeat$HeartBeatResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static HeartBeat$HeartBeatResponse parseFrom(InputStream input) throws IOException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static HeartBeat$HeartBeatResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static HeartBeat$HeartBeatResponse parseFrom(CodedInputStream input) throws IOException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static HeartBeat$HeartBeatResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (HeartBeat$HeartBeatResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Only the NEW_BUILDER case of dynamicMethod can construct it, seeded with DEFAULT_INSTANCE.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<HeartBeat$HeartBeatResponse, Builder> implements HeartBeat$HeartBeatResponseOrBuilder {
        private Builder() {
            super(HeartBeat$HeartBeatResponse.DEFAULT_INSTANCE);
        }
    }
}
