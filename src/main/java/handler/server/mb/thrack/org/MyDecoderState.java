/*
 * Decoder states; AuthDecoder starts in READ_LENGTH and never changes state.
 */
package handler.server.mb.thrack.org;

public enum MyDecoderState {
	READ_LENGTH, READ_CONTENT
}
