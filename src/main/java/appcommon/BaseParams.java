/*
 * Defines the protobuf-lite messages used for APM upload and reply. A shared Message base keeps a
 * map from field number to wire values, and a shared Builder fills that map. Each concrete class
 * only binds setter and getter names to field numbers. Building goes through set or addAll, which
 * convert values to wire form. Output walks the map in ascending field order, and parsing runs
 * through dynamicMethod into read. Getters return the last value stored for a field, and nested
 * messages stay as serialized bytes that messages() parses again on each call.
 */
package appcommon;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The APM report messages (protobuf lite), written by hand: only the fields the app sets or
 * reads. Every field is kept in its wire form (varint as Long, float as Float, string and message
 * as ByteString), so one writer and one reader serve all messages.
 */
public final class BaseParams {
    /**
     * Never instantiated; only holds the enums and message classes.
     */
    private BaseParams() {
    }

    /**
     * Only ANDROID with number 1. Enum values reach the wire through getNumber, which Builder.wire
     * stores as a Long written as a varint.
     */
    public enum Platform implements Internal.EnumLite {
        ANDROID(1);
        private final int number;
        Platform(int number) { this.number = number; }
        @Override public int getNumber() { return number; }
    }

    /**
     * NORMAL is 0, yet setEventLevel(NORMAL) still puts a tagged zero on the wire, because writeTo
     * writes every stored value, zeros and empty strings included.
     */
    public enum EventLevel implements Internal.EnumLite {
        NORMAL(0);
        private final int number;
        EventLevel(int number) { this.number = number; }
        @Override public int getNumber() { return number; }
    }

    /**
     * Sent as the number beside each name, 0 to 5, never by name.
     */
    public enum NetworkStatus implements Internal.EnumLite {
        NETWORK_TYPE_NONE(0), NETWORK_TYPE_WIFI(1), NETWORK_TYPE_2G(2), NETWORK_TYPE_3G(3),
        NETWORK_TYPE_4G(4), NETWORK_TYPE_MOBILE(5);
        private final int number;
        NetworkStatus(int number) { this.number = number; }
        @Override public int getNumber() { return number; }
    }

    /**
     * UNKNOWN_METHOD is 0 and the rest follow 1 to 8 in declaration order; setApiMethod stores the
     * number.
     */
    public enum HttpMethod implements Internal.EnumLite {
        UNKNOWN_METHOD(0), GET(1), POST(2), PUT(3), DELETE(4), HEAD(5), OPTIONS(6), TRACE(7), CONNECT(8);
        private final int number;
        HttpMethod(int number) { this.number = number; }
        @Override public int getNumber() { return number; }
    }

    /** Base of every message here: fields by number, each a list of wire values. */
    abstract static class Message<M extends Message<M, B>, B extends Builder<M, B>>
            extends GeneratedMessageLite<M, B> {
        /**
         * A TreeMap, so writeTo emits fields in ascending number order; each list keeps its values
         * in arrival order. MAKE_IMMUTABLE swaps in an unmodifiable view of this map, while the
         * lists inside remain the same objects.
         */
        private Map<Integer, List<Object>> fields = new TreeMap<>();

        /**
         * Returns a new, empty instance; the runtime asks for it through NEW_MUTABLE_INSTANCE.
         */
        abstract M fresh();

        /**
         * Returns the class's single DEFAULT_INSTANCE, used for GET_DEFAULT_INSTANCE, for
         * IS_INITIALIZED and as the base of the parser.
         */
        abstract M defaults();

        /**
         * Returns a new Builder for NEW_BUILDER.
         */
        abstract B builder();

        /**
         * The protobuf-lite runtime enters here with a MethodToInvoke for each generic operation;
         * any operation not listed throws UnsupportedOperationException.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return fresh();
                // Returning a non-null object here reports the message as initialized, so no
                // message is rejected for missing fields.
                case IS_INITIALIZED:
                case GET_DEFAULT_INSTANCE:
                    return defaults();
                case MAKE_IMMUTABLE:
                    fields = Collections.unmodifiableMap(fields);
                    return null;
                case NEW_BUILDER:
                    return builder();
                case VISIT:
                    // Only merging visits reach here: equals and hashCode are overridden below.
                    if (arg1 != this) {
                        // arg1 is the message being merged in, and its values are appended after
                        // this message's own. For a scalar field the merged-in value becomes the
                        // last one, which string() and number() return. Merging a message into
                        // itself is skipped, because that would double every list.
                        for (Map.Entry<Integer, List<Object>> e : ((Message<M, B>) arg1).fields.entrySet()) {
                            values(e.getKey()).addAll(e.getValue());
                        }
                    }
                    return this;
                case MERGE_FROM_STREAM:
                    try {
                        // arg0 is the input stream. read appends every field found to this
                        // instance, and an IOException is rethrown unchecked.
                        read((CodedInputStream) arg0);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return defaults();
                case GET_PARSER:
                    // The parser is built on the default instance of the class being parsed.
                    return new DefaultInstanceBasedParser<>(defaults());
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * Reads tags until readTag returns 0 at the end of input. The wire type alone decides the
         * stored Java type: varint as Long, fixed32 as Float, length-delimited as ByteString;
         * fixed64 and group fields are skipped and not kept. Example: tag 200 is field 25 (200 >>
         * 3) with wire type 0, so its value is added as a Long to list 25, which getApiHttpCode
         * later reads.
         */
        private void read(CodedInputStream input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                int number = WireFormat.getTagFieldNumber(tag);
                switch (WireFormat.getTagWireType(tag)) {
                    case WireFormat.WIRETYPE_VARINT:
                        // readInt64 keeps all 64 bits, so negative values written as int64 come
                        // back unchanged.
                        values(number).add(input.readInt64());
                        break;
                    case WireFormat.WIRETYPE_FIXED32:
                        values(number).add(input.readFloat());
                        break;
                    case WireFormat.WIRETYPE_LENGTH_DELIMITED:
                        values(number).add(input.readBytes());
                        break;
                    default:
                        input.skipField(tag);
                }
            }
        }

        /**
         * Creates and stores an empty list on first use so callers can append directly; it is the
         * only place where a new key enters the map.
         */
        List<Object> values(int number) {
            List<Object> list = fields.get(number);
            if (list == null) {
                list = new ArrayList<>();
                fields.put(number, list);
            }
            return list;
        }

        /**
         * Returns the most recent value, or null when the field is absent or its list is empty;
         * unlike values, it never adds a key.
         */
        private Object last(int number) {
            List<Object> list = fields.get(number);
            return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
        }

        /**
         * An absent field gives an empty string; stored bytes are decoded as UTF-8.
         */
        String string(int number) {
            Object v = last(number);
            return v == null ? "" : ((ByteString) v).toStringUtf8();
        }

        /**
         * An absent field gives 0. Callers narrow the result: getApiHttpCode casts it to int, so
         * 404 stays 404 and only the low 32 bits of larger values are kept.
         */
        long number(int number) {
            Object v = last(number);
            return v == null ? 0L : (Long) v;
        }

        <T extends Message<T, ?>> List<T> messages(int number, T defaults) {
            // Parses every stored ByteString of the field with the given default instance, in
            // stored order, creating new objects on each call; an absent field yields an empty
            // list. A parse failure is rethrown as IllegalStateException.
            List<T> result = new ArrayList<>();
            List<Object> list = fields.get(number);
            if (list != null) {
                for (Object v : list) {
                    try {
                        result.add(parseFrom(defaults, (ByteString) v));
                    } catch (InvalidProtocolBufferException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return result;
        }

        /**
         * Writes each value as its own tagged entry, field by field in ascending number and value
         * by value in list order, so a list of three values gives three entries. A Long goes out
         * as an int64 varint and a Float as fixed32; anything else is cast to ByteString and
         * written length-delimited.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            for (Map.Entry<Integer, List<Object>> e : fields.entrySet()) {
                for (Object v : e.getValue()) {
                    if (v instanceof Long) {
                        output.writeInt64(e.getKey(), (Long) v);
                    } else if (v instanceof Float) {
                        output.writeFloat(e.getKey(), (Float) v);
                    } else {
                        output.writeBytes(e.getKey(), (ByteString) v);
                    }
                }
            }
        }

        /**
         * Mirrors writeTo branch for branch; toByteString and similar calls size their output from
         * this value, so the two must change together. Example: field 25 holding 200 costs
         * computeInt64Size(25, 200) = 4 bytes, two for tag 200 and two for the varint 200.
         */
        @Override
        public int getSerializedSize() {
            int size = 0;
            for (Map.Entry<Integer, List<Object>> e : fields.entrySet()) {
                for (Object v : e.getValue()) {
                    if (v instanceof Long) {
                        size += CodedOutputStream.computeInt64Size(e.getKey(), (Long) v);
                    } else if (v instanceof Float) {
                        size += CodedOutputStream.computeFloatSize(e.getKey(), (Float) v);
                    } else {
                        size += CodedOutputStream.computeBytesSize(e.getKey(), (ByteString) v);
                    }
                }
            }
            return size;
        }

        /**
         * Equal when the classes match and the maps hold equal lists. ByteString compares by
         * content, and Long and Float compare by value, so two messages built with the same calls
         * in the same order are equal.
         */
        @Override
        public boolean equals(Object other) {
            return other != null && other.getClass() == getClass() && fields.equals(((Message<?, ?>) other).fields);
        }

        /**
         * Derived from the same map as equals, which keeps the two consistent.
         */
        @Override
        public int hashCode() {
            return fields.hashCode();
        }
    }

    abstract static class Builder<M extends Message<M, B>, B extends Builder<M, B>>
            extends GeneratedMessageLite.Builder<M, B> {
        /**
         * Receives the message's default instance, from which the runtime builder derives its
         * working message.
         */
        Builder(M defaults) {
            super(defaults);
        }

        @SuppressWarnings("unchecked")
        B set(int number, Object value) {
            // copyOnWrite runs before instance is touched, so a message already returned by build
            // is not changed by later setter calls.
            copyOnWrite();
            List<Object> list = instance.values(number);
            // Clearing first makes a field set twice keep only the second value: setApiName("a")
            // then setApiName("b") writes only b.
            list.clear();
            list.add(wire(value));
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        B addAll(int number, Iterable<? extends MessageLite> values) {
            // Appends without clearing, so two calls for the same field accumulate. Each message
            // is stored as its serialized bytes at the time of the call, and an empty iterable
            // adds nothing and creates no key.
            copyOnWrite();
            for (MessageLite v : values) {
                instance.values(number).add(v.toByteString());
            }
            return (B) this;
        }

        /**
         * Converts a setter argument to its stored form: an Integer widens to Long, an enum
         * becomes its number as a Long, a String becomes its UTF-8 bytes, and a message becomes
         * its serialized bytes. Long and Float come back unchanged, as does any other object,
         * which writeTo then treats as a ByteString. Example: setApiHttpCode(200) stores 200L, and
         * setNet(NETWORK_TYPE_WIFI) stores 1L.
         */
        private static Object wire(Object value) {
            if (value instanceof Integer) {
                return ((Integer) value).longValue();
            } else if (value instanceof Internal.EnumLite) {
                return (long) ((Internal.EnumLite) value).getNumber();
            } else if (value instanceof String) {
                return ByteString.copyFromUtf8((String) value);
            } else if (value instanceof MessageLite) {
                return ((MessageLite) value).toByteString();
            }
            return value;
        }
    }

    /**
     * Shared event header. ApiEventV2 holds it in field 29, while WebBlankEvent and WebViewEvent
     * hold it in field 1, always as serialized bytes.
     */
    public static final class EventCommParams extends Message<EventCommParams, EventCommParams.Builder> {
        /**
         * One empty instance per class, used by defaults(), as the builder's starting point and
         * for parsing.
         */
        private static final EventCommParams DEFAULT_INSTANCE = new EventCommParams();
        @Override EventCommParams fresh() { return new EventCommParams(); }
        @Override EventCommParams defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        /**
         * Hands the bytes and the default instance to the runtime's parseFrom, which fills a fresh
         * instance through MERGE_FROM_STREAM and read. Malformed bytes raise
         * InvalidProtocolBufferException.
         */
        public static EventCommParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<EventCommParams, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
            /**
             * Fields 1 and 2 hold enum numbers, field 3 a long and fields 4 and 5 strings.
             */
            public Builder setEventLevel(EventLevel v) { return set(1, v); }
            public Builder setNet(NetworkStatus v) { return set(2, v); }
            public Builder setTimestamp(long v) { return set(3, v); }
            public Builder setUserId(String v) { return set(4, v); }
            public Builder setAppVersion(String v) { return set(5, v); }
        }
    }

    /**
     * One API call report, carried as field 4 of RequestParams. Only fields 1, 25 and 30 have
     * getters; other fields read from bytes stay in the map and are written out again.
     */
    public static final class ApiEventV2 extends Message<ApiEventV2, ApiEventV2.Builder> {
        private static final ApiEventV2 DEFAULT_INSTANCE = new ApiEventV2();
        @Override ApiEventV2 fresh() { return new ApiEventV2(); }
        @Override ApiEventV2 defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static ApiEventV2 parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public String getApiName() { return string(1); }
        /**
         * Field 25 narrowed to int, or 0 when absent; getApiBizCode does the same for field 30.
         */
        public int getApiHttpCode() { return (int) number(25); }
        public int getApiBizCode() { return (int) number(30); }
        public static final class Builder extends BaseParams.Builder<ApiEventV2, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
            public Builder setApiName(String v) { return set(1, v); }
            public Builder setApiMethod(HttpMethod v) { return set(2, v); }
            /**
             * Fields 3 to 24 are longs written as int64 varints, so a zero value is still sent as
             * a tagged zero.
             */
            public Builder setApiCallStart(long v) { return set(3, v); }
            public Builder setApiCallEnd(long v) { return set(4, v); }
            public Builder setApiDnsStart(long v) { return set(5, v); }
            public Builder setApiDnsEnd(long v) { return set(6, v); }
            public Builder setApiConnectStart(long v) { return set(7, v); }
            public Builder setApiConnectEnd(long v) { return set(8, v); }
            public Builder setApiSslStart(long v) { return set(9, v); }
            public Builder setApiSslEnd(long v) { return set(10, v); }
            public Builder setApiConnectAcquired(long v) { return set(11, v); }
            public Builder setApiConnectReleased(long v) { return set(12, v); }
            public Builder setApiRequestHeaderStart(long v) { return set(13, v); }
            public Builder setApiRequestHeaderEnd(long v) { return set(14, v); }
            public Builder setApiRequestBodyStart(long v) { return set(15, v); }
            public Builder setApiRequestBodyEnd(long v) { return set(16, v); }
            public Builder setApiResponseHeaderStart(long v) { return set(17, v); }
            public Builder setApiResponseHeaderEnd(long v) { return set(18, v); }
            public Builder setApiResponseBodyStart(long v) { return set(19, v); }
            public Builder setApiResponseBodyEnd(long v) { return set(20, v); }
            public Builder setApiRequestHeaderBytes(long v) { return set(21, v); }
            public Builder setApiRequestBodyBytes(long v) { return set(22, v); }
            public Builder setApiResponseHeaderBytes(long v) { return set(23, v); }
            public Builder setApiResponseBodyBytes(long v) { return set(24, v); }
            public Builder setApiHttpCode(int v) { return set(25, v); }
            public Builder setApiNetworkErrorCode(int v) { return set(26, v); }
            public Builder setApiNetworkErrorMessage(String v) { return set(27, v); }
            public Builder setApiConnectReused(int v) { return set(28, v); }
            /**
             * The header is serialized at this call; later builder changes to the header do not
             * reach this event.
             */
            public Builder setEventParams(EventCommParams v) { return set(29, v); }
            public Builder setApiBizCode(int v) { return set(30, v); }
            public Builder setApiBizMessage(String v) { return set(31, v); }
        }
    }

    /**
     * Blank-page report, carried as field 12 of RequestParams.
     */
    public static final class WebBlankEvent extends Message<WebBlankEvent, WebBlankEvent.Builder> {
        private static final WebBlankEvent DEFAULT_INSTANCE = new WebBlankEvent();
        @Override WebBlankEvent fresh() { return new WebBlankEvent(); }
        @Override WebBlankEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static WebBlankEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<WebBlankEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
            public Builder setEventParams(EventCommParams v) { return set(1, v); }
            public Builder setApmVersion(int v) { return set(2, v); }
            public Builder setWebviewUrl(String v) { return set(3, v); }
            public Builder setWebviewDomain(String v) { return set(4, v); }
            public Builder setWebviewPath(String v) { return set(5, v); }
            public Builder setWebviewErrMessage(String v) { return set(6, v); }
            public Builder setWebviewRetCode(int v) { return set(7, v); }
            public Builder setBlankDetectionStartTime(long v) { return set(8, v); }
            public Builder setBlankDetectionMethod(String v) { return set(9, v); }
            public Builder setBlankDetectionResult(String v) { return set(10, v); }
            public Builder setBlankDetectionEndTime(long v) { return set(11, v); }
            public Builder setBlankResumeTime(long v) { return set(12, v); }
            public Builder setBlankResumeResult(int v) { return set(13, v); }
            /**
             * Fields 14 and 15 are the only floats in these messages and the only fixed32 values.
             * setCpuAppUtilization(0.5f) stores a Float and costs 5 bytes: one for tag 117 and
             * four for the value.
             */
            public Builder setCpuAppUtilization(float v) { return set(14, v); }
            public Builder setCpuTotalUtilization(float v) { return set(15, v); }
            public Builder setMemoryAppUse(long v) { return set(16, v); }
            public Builder setMemoryTotal(long v) { return set(17, v); }
            public Builder setMemoryFree(long v) { return set(18, v); }
            public Builder setActiveWebviewCount(int v) { return set(19, v); }
            public Builder setSessionId(String v) { return set(20, v); }
        }
    }

    /**
     * Page-load report, carried as field 5 of RequestParams.
     */
    public static final class WebViewEvent extends Message<WebViewEvent, WebViewEvent.Builder> {
        private static final WebViewEvent DEFAULT_INSTANCE = new WebViewEvent();
        @Override WebViewEvent fresh() { return new WebViewEvent(); }
        @Override WebViewEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static WebViewEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<WebViewEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
            public Builder setEventParams(EventCommParams v) { return set(1, v); }
            public Builder setWebviewUrl(String v) { return set(2, v); }
            public Builder setWebviewErrMessage(String v) { return set(3, v); }
            public Builder setWebviewRetCode(int v) { return set(4, v); }
            public Builder setWebviewTime(long v) { return set(5, v); }
            public Builder setWebviewWhiteScreenTime(long v) { return set(6, v); }
            public Builder setWebviewFirstScreenTime(long v) { return set(7, v); }
            public Builder setWebviewDomTime(long v) { return set(8, v); }
            public Builder setWebviewInitTime(long v) { return set(9, v); }
            public Builder setWebviewInteractiveTime(long v) { return set(10, v); }
            public Builder setWebviewDomain(String v) { return set(11, v); }
            public Builder setWebviewPath(String v) { return set(12, v); }
            public Builder setOffcacheOn(int v) { return set(13, v); }
            public Builder setOffcacheHit(int v) { return set(14, v); }
            public Builder setOffcachePackageName(String v) { return set(15, v); }
            public Builder setOffcachePackageVersion(String v) { return set(16, v); }
            public Builder setRequestType(int v) { return set(17, v); }
            public Builder setContentType(String v) { return set(18, v); }
            public Builder setApmVersion(int v) { return set(19, v); }
            /**
             * Fields 20 to 40 are longs, each written as its own varint entry in field order.
             */
            public Builder setNavigationStart(long v) { return set(20, v); }
            public Builder setRedirectStart(long v) { return set(21, v); }
            public Builder setRedirectEnd(long v) { return set(22, v); }
            public Builder setUnloadEventEnd(long v) { return set(23, v); }
            public Builder setUnloadEventStart(long v) { return set(24, v); }
            public Builder setFetchStart(long v) { return set(25, v); }
            public Builder setDomainLookupStart(long v) { return set(26, v); }
            public Builder setDomainLookupEnd(long v) { return set(27, v); }
            public Builder setConnectStart(long v) { return set(28, v); }
            public Builder setConnectEnd(long v) { return set(29, v); }
            public Builder setSecureConnectionStart(long v) { return set(30, v); }
            public Builder setRequestStart(long v) { return set(31, v); }
            public Builder setResponseStart(long v) { return set(32, v); }
            public Builder setResponseEnd(long v) { return set(33, v); }
            public Builder setDomLoading(long v) { return set(34, v); }
            public Builder setDomInteractive(long v) { return set(35, v); }
            public Builder setDomContentLoadedEventStart(long v) { return set(36, v); }
            public Builder setDomContentLoadedEventEnd(long v) { return set(37, v); }
            public Builder setDomComplete(long v) { return set(38, v); }
            public Builder setLoadEventStart(long v) { return set(39, v); }
            public Builder setLoadEventEnd(long v) { return set(40, v); }
        }
    }

    /**
     * Carried as field 2 of RequestParams. Like the seven event classes that follow, it has no
     * setters. A built instance is therefore empty and serializes to zero bytes, while one parsed
     * from bytes keeps every field it read and writes those fields back out.
     */
    public static final class ColdStartEvent extends Message<ColdStartEvent, ColdStartEvent.Builder> {
        private static final ColdStartEvent DEFAULT_INSTANCE = new ColdStartEvent();
        @Override ColdStartEvent fresh() { return new ColdStartEvent(); }
        @Override ColdStartEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static ColdStartEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<ColdStartEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
        }
    }

    /**
     * No setters; carried as field 3 of RequestParams.
     */
    public static final class PicEvent extends Message<PicEvent, PicEvent.Builder> {
        private static final PicEvent DEFAULT_INSTANCE = new PicEvent();
        @Override PicEvent fresh() { return new PicEvent(); }
        @Override PicEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static PicEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<PicEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
        }
    }

    /**
     * No setters; carried as field 6 of RequestParams.
     */
    public static final class NativeEvent extends Message<NativeEvent, NativeEvent.Builder> {
        private static final NativeEvent DEFAULT_INSTANCE = new NativeEvent();
        @Override NativeEvent fresh() { return new NativeEvent(); }
        @Override NativeEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static NativeEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<NativeEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
        }
    }

    /**
     * No setters; carried as field 7 of RequestParams.
     */
    public static final class CpuEvent extends Message<CpuEvent, CpuEvent.Builder> {
        private static final CpuEvent DEFAULT_INSTANCE = new CpuEvent();
        @Override CpuEvent fresh() { return new CpuEvent(); }
        @Override CpuEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static CpuEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<CpuEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
        }
    }

    /**
     * No setters; carried as field 8 of RequestParams.
     */
    public static final class MemoryEvent extends Message<MemoryEvent, MemoryEvent.Builder> {
        private static final MemoryEvent DEFAULT_INSTANCE = new MemoryEvent();
        @Override MemoryEvent fresh() { return new MemoryEvent(); }
        @Override MemoryEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static MemoryEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<MemoryEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
        }
    }

    /**
     * No setters; carried as field 9 of RequestParams.
     */
    public static final class BatteryEvent extends Message<BatteryEvent, BatteryEvent.Builder> {
        private static final BatteryEvent DEFAULT_INSTANCE = new BatteryEvent();
        @Override BatteryEvent fresh() { return new BatteryEvent(); }
        @Override BatteryEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static BatteryEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<BatteryEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
        }
    }

    /**
     * No setters; carried as field 10 of RequestParams.
     */
    public static final class OffcacheEvent extends Message<OffcacheEvent, OffcacheEvent.Builder> {
        private static final OffcacheEvent DEFAULT_INSTANCE = new OffcacheEvent();
        @Override OffcacheEvent fresh() { return new OffcacheEvent(); }
        @Override OffcacheEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static OffcacheEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<OffcacheEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
        }
    }

    /**
     * No setters; carried as field 11 of RequestParams.
     */
    public static final class NativeapiEvent extends Message<NativeapiEvent, NativeapiEvent.Builder> {
        private static final NativeapiEvent DEFAULT_INSTANCE = new NativeapiEvent();
        @Override NativeapiEvent fresh() { return new NativeapiEvent(); }
        @Override NativeapiEvent defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static NativeapiEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public static final class Builder extends BaseParams.Builder<NativeapiEvent, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
        }
    }

    /**
     * Device and app header, carried as field 1 of RequestParams.
     */
    public static final class RequestCommParams extends Message<RequestCommParams, RequestCommParams.Builder> {
        private static final RequestCommParams DEFAULT_INSTANCE = new RequestCommParams();
        @Override RequestCommParams fresh() { return new RequestCommParams(); }
        @Override RequestCommParams defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static RequestCommParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        /**
         * Field 12, or 0 when absent.
         */
        public long getAppStartTime() { return number(12); }
        public static final class Builder extends BaseParams.Builder<RequestCommParams, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
            /**
             * The int app id is widened to a Long varint, and setPlatform stores 1 for ANDROID.
             */
            public Builder setAppId(int v) { return set(1, v); }
            public Builder setDeviceId(String v) { return set(2, v); }
            public Builder setUserId(String v) { return set(3, v); }
            public Builder setPlatform(Platform v) { return set(4, v); }
            public Builder setOsVersion(String v) { return set(5, v); }
            public Builder setAppVersion(String v) { return set(6, v); }
            public Builder setModel(String v) { return set(7, v); }
            public Builder setScreenWh(String v) { return set(8, v); }
            public Builder setDpi(String v) { return set(9, v); }
            public Builder setCarrier(String v) { return set(10, v); }
            public Builder setFactory(String v) { return set(11, v); }
            public Builder setAppStartTime(long v) { return set(12, v); }
            public Builder setProvince(String v) { return set(13, v); }
            public Builder setCity(String v) { return set(14, v); }
            public Builder setApmVersion2(String v) { return set(15, v); }
        }
    }

    /**
     * Top-level upload: field 1 is the common header, and fields 2 to 12 hold repeated events,
     * each element as its own length-delimited entry.
     */
    public static final class RequestParams extends Message<RequestParams, RequestParams.Builder> {
        private static final RequestParams DEFAULT_INSTANCE = new RequestParams();
        @Override RequestParams fresh() { return new RequestParams(); }
        @Override RequestParams defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static RequestParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        /**
         * Parses field 1 and returns its first entry, whereas string() and number() take the last
         * value. An absent header gives the empty default instance, never null.
         */
        public RequestCommParams getCommParams() { List<RequestCommParams> l = messages(1, RequestCommParams.DEFAULT_INSTANCE); return l.isEmpty() ? RequestCommParams.DEFAULT_INSTANCE : l.get(0); }
        /**
         * Parses every stored ApiEventV2 again on each call, and returns an empty list when there
         * are none.
         */
        public List<ApiEventV2> getApiEventsV2List() { return messages(4, ApiEventV2.DEFAULT_INSTANCE); }
        public static final class Builder extends BaseParams.Builder<RequestParams, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
            /**
             * Replaces any header set earlier on this builder.
             */
            public Builder setCommParams(RequestCommParams v) { return set(1, v); }
            public Builder addAllColdStartEvents(Iterable<? extends ColdStartEvent> v) { return addAll(2, v); }
            public Builder addAllPicEvents(Iterable<? extends PicEvent> v) { return addAll(3, v); }
            /**
             * Appends: events added in two calls are all kept, in call order.
             */
            public Builder addAllApiEventsV2(Iterable<? extends ApiEventV2> v) { return addAll(4, v); }
            public Builder addAllWebviewEvents(Iterable<? extends WebViewEvent> v) { return addAll(5, v); }
            public Builder addAllNativeEvents(Iterable<? extends NativeEvent> v) { return addAll(6, v); }
            public Builder addAllCpuEvents(Iterable<? extends CpuEvent> v) { return addAll(7, v); }
            public Builder addAllMemoryEvents(Iterable<? extends MemoryEvent> v) { return addAll(8, v); }
            public Builder addAllBatteryEvents(Iterable<? extends BatteryEvent> v) { return addAll(9, v); }
            public Builder addAllOffcacheEvents(Iterable<? extends OffcacheEvent> v) { return addAll(10, v); }
            public Builder addAllNativeapiEvents(Iterable<? extends NativeapiEvent> v) { return addAll(11, v); }
            public Builder addAllWebblankEvents(Iterable<? extends WebBlankEvent> v) { return addAll(12, v); }
        }
    }

    /**
     * Server reply, of which only field 1 is modelled. getResultMsg returns an empty string when
     * that field is absent. Other fields read from bytes stay in the map without a getter.
     */
    public static final class ResponseParams extends Message<ResponseParams, ResponseParams.Builder> {
        private static final ResponseParams DEFAULT_INSTANCE = new ResponseParams();
        @Override ResponseParams fresh() { return new ResponseParams(); }
        @Override ResponseParams defaults() { return DEFAULT_INSTANCE; }
        @Override Builder builder() { return new Builder(); }
        public static Builder newBuilder() { return new Builder(); }
        public static ResponseParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }
        public String getResultMsg() { return string(1); }
        public static final class Builder extends BaseParams.Builder<ResponseParams, Builder> {
            Builder() { super(DEFAULT_INSTANCE); }
            public Builder setResultMsg(String v) { return set(1, v); }
        }
    }
}
