/*
 * Defines the Widevine CENC header as a protobuf nano message with seven fields, written and read
 * in the protobuf wire format. writeTo emits each field only when it differs from its default, and
 * computeSerializedSize adds up the same fields under the same conditions so the two agree.
 * mergeFrom reads tag by tag into an existing instance. parseFrom builds a fresh cleared header
 * and merges the bytes into it, so fields absent from the input keep their defaults.
 */
package com.branovex.android.drm;

public interface WidevineHeader {
    final class WidevineCencHeader extends com.google.protobuf.nano.MessageNano {
        // algorithm values
        public static final int UNENCRYPTED = 0;
        public static final int AESCTR = 1;

        /**
         * volatile lets the double-checked initialisation in emptyArray publish the array safely
         * to other threads.
         */
        private volatile static WidevineCencHeader[] _emptyArray;

        /**
         * Hands out one shared zero-length array, created on first use under the library's
         * lazy-init lock.
         */
        public static WidevineCencHeader[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new WidevineCencHeader[0];
                    }
                }
            }
            return _emptyArray;
        }

        // optional .widevine.WidevineCencHeader.Algorithm algorithm = 1;
        public int algorithm = UNENCRYPTED;

        /**
         * <code>repeated bytes key_id = 2;</code>
         */
        public byte[][] keyId = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES_ARRAY;

        /**
         * <code>optional string provider = 3;</code>
         */
        public String provider = "";

        /**
         * <code>optional bytes content_id = 4;</code>
         */
        public byte[] contentId = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;

        /**
         * <code>optional string track_type = 5;</code>
         */
        public String trackType = "";

        /**
         * <code>optional string policy = 6;</code>
         */
        public String policy = "";

        /**
         * <code>optional uint32 crypto_period_index = 7;</code>
         */
        public int cryptoPeriodIndex = 0;

        public WidevineCencHeader() {
            // Starting from clear() also sets cachedSize to -1, so no stale size is ever reported
            // for a new header.
            clear();
        }

        public WidevineCencHeader clear() {
            algorithm = UNENCRYPTED;
            keyId = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES_ARRAY;
            provider = "";
            contentId = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            trackType = "";
            policy = "";
            cryptoPeriodIndex = 0;
            // -1 marks the cached size as unknown, so the next size request recomputes it after
            // fields change.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Defaults are left off the wire: algorithm UNENCRYPTED, empty strings, an empty
            // contentId and a zero crypto period index produce no bytes, and a reader falls back
            // to the same defaults.
            if (algorithm != UNENCRYPTED) {
                output.writeInt32(1, algorithm);
            }
            // Each non-null key id is written as its own field-2 entry in array order; null slots
            // are skipped, so they do not survive a round trip.
            if (keyId != null && keyId.length > 0) {
                for (int i = 0; i < keyId.length; i++) {
                    byte[] element = keyId[i];
                    if (element != null) {
                        output.writeBytes(2, element);
                    }
                }
            }
            if (!provider.equals("")) {
                output.writeString(3, provider);
            }
            // Compared by content, so a newly allocated zero-length array is also treated as
            // absent.
            if (!java.util.Arrays.equals(contentId, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(4, contentId);
            }
            if (!trackType.equals("")) {
                output.writeString(5, trackType);
            }
            if (!policy.equals("")) {
                output.writeString(6, policy);
            }
            if (cryptoPeriodIndex != 0) {
                output.writeUInt32(7, cryptoPeriodIndex);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // The base size covers whatever the superclass writes, matching the super.writeTo call
            // at the end of writeTo.
            int size = super.computeSerializedSize();
            if (algorithm != UNENCRYPTED) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(1, algorithm);
            }
            if (keyId != null && keyId.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < keyId.length; i++) {
                    byte[] element = keyId[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeBytesSizeNoTag(element);
                    }
                }
                size += dataSize;
                // Each key_id entry carries a one-byte tag. Example: two 16-byte ids cost 1 length
                // byte plus 16 bytes each, 34 in dataSize, plus 2 tag bytes, 36 in total.
                size += 1 * dataCount;
            }
            if (!provider.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, provider);
            }
            if (!java.util.Arrays.equals(contentId, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBytesSize(4, contentId);
            }
            if (!trackType.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(5, trackType);
            }
            if (!policy.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(6, policy);
            }
            if (cryptoPeriodIndex != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(7, cryptoPeriodIndex);
            }
            return size;
        }

        @Override
        public WidevineCencHeader mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                // Each tag packs field number times 8 plus wire type, so 8 is field 1 as a varint,
                // 18 is field 2 length-delimited, 26 to 50 are fields 3 to 6, and 56 is field 7 as
                // a varint.
                int tag = input.readTag();
                switch (tag) {
                    // A zero tag marks the end of the input.
                    case 0:
                        return this;
                    default: {
                        // Unknown fields are skipped; parseUnknownField returns false on an
                        // end-group tag, which ends this message.
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        int value = input.readInt32();
                        // Only the two known algorithm values are taken; any other number is
                        // consumed and dropped, leaving the earlier value in place.
                        switch (value) {
                            case UNENCRYPTED:
                            case AESCTR:
                                this.algorithm = value;
                                break;
                        }
                        break;
                    }
                    case 18: {
                        // Counts the key_id entries that follow back to back from here, so one
                        // allocation covers the whole run and the new ids are appended after any
                        // already read.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = keyId == null ? 0 : keyId.length;
                        byte[][] newArray = new byte[i + arrayLength][];
                        if (i != 0) {
                            java.lang.System.arraycopy(keyId, 0, newArray, 0, i);
                        }
                        // Between entries the next tag is consumed because it is known to be
                        // another key_id; the tag after the last entry is left for the main loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readBytes();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readBytes();
                        keyId = newArray;
                        break;
                    }
                    case 26: {
                        // Singular fields are overwritten when repeated in the input, so the last
                        // occurrence wins.
                        this.provider = input.readString();
                        break;
                    }
                    case 34: {
                        this.contentId = input.readBytes();
                        break;
                    }
                    case 42: {
                        this.trackType = input.readString();
                        break;
                    }
                    case 50: {
                        this.policy = input.readString();
                        break;
                    }
                    case 56: {
                        this.cryptoPeriodIndex = input.readUInt32();
                        break;
                    }
                }
            }
        }

        public static WidevineCencHeader parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            // Malformed or truncated bytes surface as InvalidProtocolBufferNanoException instead
            // of a partly filled header.
            return com.google.protobuf.nano.MessageNano.mergeFrom(new WidevineCencHeader(), data);
        }

        public static WidevineCencHeader parseFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new WidevineCencHeader().mergeFrom(input);
        }
    }
}
