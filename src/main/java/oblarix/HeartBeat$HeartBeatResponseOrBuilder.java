/*
 * Read interface shared by the heartbeat response message and its builder.
 */
package oblarix;

import com.google.protobuf.MessageLiteOrBuilder;

public interface HeartBeat$HeartBeatResponseOrBuilder extends MessageLiteOrBuilder {
}
