/*
 * Read interface shared by the heartbeat request message and its builder.
 */
package oblarix;

import com.google.protobuf.MessageLiteOrBuilder;

public interface HeartBeat$HeartBeatRequestOrBuilder extends MessageLiteOrBuilder {
}
