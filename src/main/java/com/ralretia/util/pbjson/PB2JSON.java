/*
 * Converts between protobuf messages and JSON through the protobuf JsonFormat utility. It writes
 * with .proto field names and reads leniently. The library's InvalidProtocolBufferException is
 * rewrapped as PBJSONException with the message type's full name, while IOExceptions from the
 * writer or reader pass through unchanged.
 */
package com.ralretia.util.pbjson;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

/**
 * Protobuf messages to JSON and back, with the .proto field names (snake_case) as keys.
 */
public class PB2JSON {

	/**
	 * Writes msg as a JSON object: on several indented lines when pretty is true, else on one line
	 * with no spaces.
	 */
	public static void protobufToJson(Message msg, Writer out, boolean pretty) throws IOException, PBJSONException {
		// preservingProtoFieldNames keeps snake_case keys. Without it the printer would emit
		// lowerCamel names.
		JsonFormat.Printer printer = JsonFormat.printer().preservingProtoFieldNames();
		if (!pretty) {
			printer = printer.omittingInsignificantWhitespace();
		}
		try {
			printer.appendTo(msg, out);
		} catch (InvalidProtocolBufferException e) {
			throw new PBJSONException("Cannot write " + msg.getDescriptorForType().getFullName() + " as JSON", e);
		}
	}

	/**
	 * Merges the JSON object read from json into builder. Keys may be the .proto names or their
	 * lowerCamel forms; keys the message does not have are skipped.
	 */
	public static void jsonToProtobuf(Reader json, Message.Builder builder) throws IOException, PBJSONException {
		try {
			// merge keeps any builder fields the JSON does not name, so a fresh builder gives a
			// result made only from the JSON.
			JsonFormat.parser().ignoringUnknownFields().merge(json, builder);
		} catch (InvalidProtocolBufferException e) {
			throw new PBJSONException("JSON does not fit " + builder.getDescriptorForType().getFullName(), e);
		}
	}

}
