/*
 * Protocol buffer lite message that declares no fields. Each static parse method hands
 * DEFAULT_INSTANCE to GeneratedMessageLite as the prototype. The runtime then calls back into
 * dynamicMethod for builders, new instances, stream merging and the parser. Reading skips every
 * field it meets, so any well-formed input yields an empty message, and writing produces zero
 * bytes.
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

public final class HeartBeat$HeartBeatRequest extends GeneratedMessageLite<HeartBeat$HeartBeatRequest, HeartBeat$HeartBeatRequest.Builder> implements HeartBeat$HeartBeatRequestOrBuilder {
    /**
     * Immutable shared instance that serves as the prototype for parsing, for builders and for
     * getDefaultInstance.
     */
    private static final HeartBeat$HeartBeatRequest DEFAULT_INSTANCE;
    /**
     * Created lazily in GET_PARSER; volatile so that the double-checked locking there publishes a
     * fully built parser.
     */
    private static volatile Parser<HeartBeat$HeartBeatRequest> PARSER;

    static {
        DEFAULT_INSTANCE = new HeartBeat$HeartBeatRequest();
        DEFAULT_INSTANCE.makeImmutable();
    }

    private HeartBeat$HeartBeatRequest() {
    }

    public static HeartBeat$HeartBeatRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Expects a varint length before the message bytes, so several messages can be read one after
     * another from one stream.
     */
    public static HeartBeat$HeartBeatRequest parseDelimitedFrom(InputStream input) throws IOException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static HeartBeat$HeartBeatRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<HeartBeat$HeartBeatRequest> parser() {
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
            // With no fields, there is nothing to copy from other, so the visit returns this
            // unchanged.
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                HeartBeat$HeartBeatRequest other = (HeartBeat$HeartBeatRequest) arg1;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                // Reads tags until readTag returns 0 at end of input or skipField returns false on
                // an end-group tag; every other field, known or not, is skipped and dropped.
                // Example: the bytes for field 1 with varint 5 give one tag and a skipped value,
                // then end of input stops the loop.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0 && input.skipField(tag)) {
                            continue;
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Failures are rethrown inside a RuntimeException with this message
                        // attached as the unfinished result; a plain IOException is first turned
                        // into an InvalidProtocolBufferException.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case NEW_MUTABLE_INSTANCE:
                return new HeartBeat$HeartBeatRequest();
            // There are no required fields, so this case answers with the default instance
            // unconditionally.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Checked again under the class lock, so concurrent first calls create just one
                // parser.
                if (PARSER == null) {
                    synchronized (HeartBeat$HeartBeatRequest.class) {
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
        // A memoizedSerializedSize of -1 means not yet computed; the first call stores 0, and
        // later calls return that cached 0.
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

    public static Builder newBuilder(HeartBeat$HeartBeatRequest prototype) {
        // Merging the prototype copies no data because the message has no fields, so the result
        // matches newBuilder().
        return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
    }

    public static HeartBeat$HeartBeatRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static HeartBeat$HeartBeatRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static HeartBeat$HeartBeatRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static HeartBeat$HeartBeatRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static HeartBeat$HeartBeatRequest parseFrom(InputStream input) throws IOException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static HeartBeat$HeartBeatRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static HeartBeat$HeartBeatRequest parseFrom(CodedInputStream input) throws IOException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static HeartBeat$HeartBeatRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (HeartBeat$HeartBeatRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Its private constructor is reached through the NEW_BUILDER case of dynamicMethod and starts
     * from DEFAULT_INSTANCE.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<HeartBeat$HeartBeatRequest, Builder> implements HeartBeat$HeartBeatRequestOrBuilder {
        private Builder() {
            super(HeartBeat$HeartBeatRequest.DEFAULT_INSTANCE);
        }
    }
}
