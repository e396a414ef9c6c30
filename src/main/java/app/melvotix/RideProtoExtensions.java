/*
 * Declares protobuf extension fields on the metadata message types bundled in kotlin-reflect, each
 * one an Annotation list or a single value. The static fields are built when the class loads, and
 * registerAllExtensions adds every one of them to a registry. That registry has to be given to the
 * parser for these fields to come back as typed values instead of unknown fields. An extension
 * number only has to be unique within the message it extends, not across the whole file.
 */
package app.melvotix;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

/**
 * Protobuf extension fields (numbers 150-153) declared on kotlin-reflect's metadata messages (ProtoBuf).
 */
public final class RideProtoExtensions {

    /**
     * Adds all twelve extensions declared below. A new extension has to be added here as well, or
     * parsing with this registry leaves its field unrecognized.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
        registry.add(rideCountExtension);
        registry.add(routeListExtension);
        registry.add(trickListExtension);
        registry.add(groupListExtension);
        registry.add(programListExtension);
        registry.add(programExtraListExtension);
        registry.add(programLastListExtension);
        registry.add(programInfoExtension);
        registry.add(sessionListExtension);
        registry.add(tagListExtension);
        registry.add(levelListExtension);
        registry.add(optionListExtension);
    }

    /**
     * This is a singular int32 at field 151 on Package, and it reads as 0 when absent. Field 151 is
     * also used on Property, which is allowed because extension numbers only need to be unique
     * within one extended message.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Package, Integer> rideCountExtension =
            GeneratedMessageLite.newSingularGeneratedExtension(
                    ProtoBuf.Package.getDefaultInstance(),
                    0,
                    null,
                    null,
                    151,
                    WireFormat.FieldType.INT32,
                    Integer.class);

    /**
     * This is a repeated, unpacked list of Annotation messages at field 150. The same number 150 is
     * reused as the list field on each message type in this file.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Class, List<ProtoBuf.Annotation>> routeListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Class.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);

    /**
     * Annotation list at 150 on Constructor. Field 150 with the length-delimited wire type has the
     * key 150*8+2 = 1202, written as the varint bytes 0xB2 0x09 in front of each element.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Constructor, List<ProtoBuf.Annotation>> trickListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Constructor.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);

    /**
     * Annotation list at 150 on Function; each occurrence of field 150 adds one element, and
     * elements keep their wire order.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Function, List<ProtoBuf.Annotation>> groupListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Function.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);

    /**
     * Property carries four extensions: lists at 150, 152 and 153, and Value at 151. A new Property
     * extension needs a number none of these use.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>> programListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Property.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);


    /**
     * This is a second Annotation list on Property, kept apart from the 150 list by its number 152.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>> programExtraListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Property.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    152,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);

    /**
     * This is a third Annotation list on Property, at number 153.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, List<ProtoBuf.Annotation>> programLastListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Property.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    153,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);

    /**
     * This is a singular message at 151. When the field is absent it reads as the default Value
     * instance, not null.
     */
    public static final
    GeneratedMessageLite.GeneratedExtension<ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value> programInfoExtension =
            GeneratedMessageLite.newSingularGeneratedExtension(
                    ProtoBuf.Property.getDefaultInstance(),
                    ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
                    ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
                    null,
                    151,
                    WireFormat.FieldType.MESSAGE,
                    ProtoBuf.Annotation.Argument.Value.class);


    /**
     * Annotation list at 150 on EnumEntry. It is unpacked because message elements are always
     * written one per tag.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.EnumEntry, List<ProtoBuf.Annotation>> sessionListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.EnumEntry.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);

    /**
     * Annotation list at 150 on ValueParameter; when the field is absent, reading the extension
     * gives an empty list.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.ValueParameter, List<ProtoBuf.Annotation>> tagListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.ValueParameter.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);

    /**
     * Annotation list at 150 on Type. Type and TypeParameter can share this number because they
     * are different messages.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.Type, List<ProtoBuf.Annotation>> levelListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Type.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);

    /**
     * Annotation list at 150 on TypeParameter. The enum map is null because the elements are
     * messages, not enums.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf.TypeParameter, List<ProtoBuf.Annotation>> optionListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.TypeParameter.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
}
