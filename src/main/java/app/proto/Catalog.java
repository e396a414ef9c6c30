/*
 * Protocol-buffer message built on the protobuf runtime under kotlin.reflect's internal package.
 * It holds an optional int version (field 1, default 6), a repeated list of ValueParameter
 * messages (field 2), a repeated int id list (field 31), plus extensions and unknown fields. A
 * message is either decoded through PARSER, which calls the streaming constructor, or assembled in
 * Builder and frozen by buildPartial. bitField0 records which optional field was set; in the
 * builder it also records which lists the builder owns as mutable copies. Lists are shared between
 * builder and message until a builder write copies them.
 */
package app.proto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.ValueParameter;
import kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;

public final class Catalog extends kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.ExtendableMessage<Catalog> {


    /**
     * Entry point for decoding. Each parse creates a new Catalog through the streaming
     * constructor, which can throw with the partly read message attached.
     */
    public static kotlin.reflect.jvm.internal.impl.protobuf.Parser<Catalog> PARSER =
            new kotlin.reflect.jvm.internal.impl.protobuf.AbstractParser<Catalog>() {
                @Override
                public Catalog parsePartialFrom(kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream input, kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry) throws kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException {
                    return new Catalog(input, extensionRegistry);
                }
            };

    /**
     * Shared empty message created in the static block; Builder.mergeFrom checks for it by
     * identity and then skips merging.
     */
    private static final Catalog defaultInstance;

    @Override
    public Catalog getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * Raw bytes of fields this class does not recognise, kept so writeTo can emit them again
     * unchanged.
     */
    private final kotlin.reflect.jvm.internal.impl.protobuf.ByteString unknownFields;
    private Catalog(kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream input, kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry)
            throws kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException {
        initFields();
        // Bit 2 marks items and bit 4 marks ids as replaced by a fresh ArrayList during this
        // parse, so each list is allocated once and wrapped read-only at the end.
        int mutable_bitField0_ = 0;
        kotlin.reflect.jvm.internal.impl.protobuf.ByteString.Output unknownFieldsOutput =
                kotlin.reflect.jvm.internal.impl.protobuf.ByteString.newOutput();
        kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream output =
                kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream.newInstance(unknownFieldsOutput, 1);
        boolean done = false;
        try {
            while (!done) {
                // A tag is the field number shifted left by three, plus the wire type. 8 is field
                // 1 as a varint, 18 is field 2 length-delimited, 248 is field 31 as a varint and
                // 250 is field 31 packed. 0 marks the end of input. The order of case labels in
                // the switch does not matter.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default:
                    {
                        // Unknown tags are copied into the unknown-field buffer; a false return
                        // ends the loop.
                        if (!parseUnknownField(input, output, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8:
                    {
                        this.bitField0 |= 1;
                        this.version = input.readInt32();
                        break;
                    }
                    case 18:
                    {
                        if ((mutable_bitField0_ & 2) != 2) {
                            this.items = new ArrayList<ValueParameter>();
                            mutable_bitField0_ |= 2;
                        }
                        this.items.add(input.readMessage(ValueParameter.PARSER, extensionRegistry));
                        break;
                    }
                    case 248:
                    {
                        if ((mutable_bitField0_ & 4) != 4) {
                            this.ids = new ArrayList<Integer>();
                            mutable_bitField0_ |= 4;
                        }
                        this.ids.add(input.readInt32());
                        break;
                    }
                    case 250:
                    {
                        // Packed ids: the length prefix becomes a read limit, and int32 values are
                        // read until that limit is reached. An empty block therefore leaves ids as
                        // the shared empty list. popLimit restores the outer limit.
                        int length = input.pushLimit(input.readRawVarint32());
                        if ((mutable_bitField0_ & 4) != 4 && input.getBytesUntilLimit() > 0) {
                            this.ids = new ArrayList<Integer>();
                            mutable_bitField0_ |= 4;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            this.ids.add(input.readInt32());
                        }
                        input.popLimit(length);
                        break;
                    }
                }
            }
        } catch (kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException e) {
            // Both failure paths attach this partly filled message, so Builder.mergeFrom can still
            // merge what was read.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            throw new kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs even when parsing fails, so a message handed out through the exception still
            // has read-only lists and its unknown fields set.
            if ((mutable_bitField0_ & 2) == 2) {
                this.items = Collections.unmodifiableList(this.items);
            }
            if ((mutable_bitField0_ & 4) == 4) {
                this.ids = Collections.unmodifiableList(this.ids);
            }
            try {
                output.flush();
            } catch (java.io.IOException e) {
            } finally {
                this.unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }
    @Override
    public kotlin.reflect.jvm.internal.impl.protobuf.Parser<Catalog> getParserForType() {
        return PARSER;
    }
    /**
     * Bit 1 means version was read from input or set in a builder; when it is clear, getVersion
     * returns the default 6.
     */
    private int bitField0;
    private int version;
    public boolean hasVersion() {
        return ((bitField0 & 0x00000001) == 0x00000001);
    }
    public int getVersion() {
        return version;
    }
    private List<ValueParameter> items;
    public List<ValueParameter> getItemList() {
        return items;
    }
    public int getItemCount() {
        return items.size();
    }
    public ValueParameter getItem(int index) {
        return items.get(index);
    }
    private List<Integer> ids;
    public List<Integer> getIdList() {
        return ids;
    }
    private void initFields() {
        // Defaults are version 6 and shared empty lists, so the list getters return an empty list
        // rather than null when a field is absent.
        version = 6;
        items = Collections.emptyList();
        ids = Collections.emptyList();
    }
    /**
     * Cached result: -1 means not yet computed, 0 false, 1 true. Caching holds because the fields
     * are set only during construction.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        for (int i = 0; i < getItemCount(); i++) {
            if (!getItem(i).isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        if (!extensionsAreInitialized()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Called for its side effect of filling the memoized size before any bytes are written.
        getSerializedSize();
        kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite
                        .ExtendableMessage<Catalog>.ExtensionWriter extensionWriter =
                newExtensionWriter();
        // Version is written only when its bit is set. Ids are written one tag per value
        // (unpacked), though the parser accepts both the packed and unpacked forms.
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            output.writeInt32(1, version);
        }
        for (int i = 0; i < items.size(); i++) {
            output.writeMessage(2, items.get(i));
        }
        for (int i = 0; i < ids.size(); i++) {
            output.writeInt32(31, ids.get(i));
        }
        // Extension fields numbered below 19000 are written here, after the declared fields and
        // before the unknown bytes.
        extensionWriter.writeUntil(19000, output);
        output.writeRawBytes(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream
                    .computeInt32Size(1, version);
        }
        for (int i = 0; i < items.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(2, items.get(i));
        }
        {
            int dataSize = 0;
            for (int i = 0; i < ids.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(ids.get(i));
            }
            size += dataSize;
            // Each unpacked id carries tag 248, which takes two varint bytes because it exceeds
            // 127. Example: ids [1, 300] cost 1 + 2 data bytes plus 4 tag bytes, 7 in all.
            size += 2 * getIdList().size();
        }
        size += extensionsSerializedSize();
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    public static Catalog getDefaultInstance() {
        return defaultInstance;
    }

    public static final class Builder extends kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.ExtendableBuilder<Catalog, Builder> {
        private static Builder create() {
            return new Builder();
        }

        @Override
        public Builder clone() {
            return create().mergeFrom(buildPartial());
        }

        @Override
        public Builder mergeFrom(Catalog other) {
            // Merging the default instance changes nothing, so the method returns at once.
            if (other == Catalog.getDefaultInstance()) return this;
            if (other.hasVersion()) {
                setVersion(other.getVersion());
            }
            if (!other.items.isEmpty()) {
                // An empty builder list adopts the other message's list directly and clears its
                // owned bit, so ensureItemsMutable copies it before any later add. A non-empty
                // builder list is made mutable if needed and then appended to.
                if (items.isEmpty()) {
                    items = other.items;
                    bitField0 = (bitField0 & ~0x00000002);
                } else {
                    ensureItemsMutable();
                    items.addAll(other.items);
                }
            }
            if (!other.ids.isEmpty()) {
                if (ids.isEmpty()) {
                    ids = other.ids;
                    bitField0 = (bitField0 & ~0x00000004);
                } else {
                    ensureIdsMutable();
                    ids.addAll(other.ids);
                }
            }
            mergeExtensionFields(other);
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        @Override
        public Builder mergeFrom(kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream input,
                                     kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Catalog parsedMessage = null;
            try {
                // On InvalidProtocolBufferException the partly parsed message is still merged in
                // the finally block before the exception is rethrown.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Catalog) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        private int bitField0;

        /**
         * Starts at the message default, so building without setVersion gives version 6 with
         * hasVersion false.
         */
        private int version = 6;
        public Builder setVersion(int value) {
            bitField0 |= 0x00000001;
            version = value;
            return this;
        }

        private List<ValueParameter> items =
                Collections.emptyList();
        private void ensureItemsMutable() {
            // Copies the list the first time the builder writes to it, because it may be read-only
            // or shared with a built message.
            if (!((bitField0 & 0x00000002) == 0x00000002)) {
                items = new ArrayList<ValueParameter>(items);
                bitField0 |= 0x00000002;
            }
        }

        private List<Integer> ids = Collections.emptyList();
        private void ensureIdsMutable() {
            if (!((bitField0 & 0x00000004) == 0x00000004)) {
                ids = new ArrayList<Integer>(ids);
                bitField0 |= 0x00000004;
            }
        }

        @Override
        public Catalog getDefaultInstanceForType() {
            return Catalog.getDefaultInstance();
        }

        @Override
        public final boolean isInitialized() {
            // As the message's own check: every item, then the extensions.
            for (ValueParameter item : items) {
                if (!item.isInitialized()) return false;
            }
            return extensionsAreInitialized();
        }

        @Override
        public Catalog build() {
            Catalog result = buildPartial();
            if (!result.isInitialized()) {
                throw kotlin.reflect.jvm.internal.impl.protobuf.AbstractMessageLite.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        public Catalog buildPartial() {
            Catalog result = new Catalog(this);
            // from holds the builder's bits and to collects the message's. Only bit 1 carries
            // over, because in the builder the list bits record ownership rather than presence.
            int from_bitField0_ = bitField0;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                to_bitField0_ |= 0x00000001;
            }
            result.version = version;
            // Freezing the list and clearing the owned bit lets builder and message share it; a
            // later builder change copies it first, so the built message stays unchanged.
            if (((bitField0 & 0x00000002) == 0x00000002)) {
                items = Collections.unmodifiableList(items);
                bitField0 = (bitField0 & ~0x00000002);
            }
            result.items = items;
            if (((bitField0 & 0x00000004) == 0x00000004)) {
                ids = Collections.unmodifiableList(ids);
                bitField0 = (bitField0 & ~0x00000004);
            }
            result.ids = ids;
            result.bitField0 = to_bitField0_;
            return result;
        }


        private void initFields() {
        }

        private Builder() {
            initFields();
        }

    } // Builder

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public Builder toBuilder() {
        return newBuilder(this);
    }

    public static Builder newBuilder(Catalog prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    static {
        // The noInit constructor skips parsing. initFields then gives the default instance version
        // 6, empty lists and no bits set.
        defaultInstance = new Catalog(true);
        defaultInstance.initFields();
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    private Catalog(boolean noInit) {
        this.unknownFields = kotlin.reflect.jvm.internal.impl.protobuf.ByteString.EMPTY;
    }

    private Catalog(kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.ExtendableBuilder<Catalog, ?> builder) {
        super(builder);
        // Unknown fields come from the builder, where mergeFrom concatenates them across merges.
        this.unknownFields = builder.getUnknownFields();
    }

}
