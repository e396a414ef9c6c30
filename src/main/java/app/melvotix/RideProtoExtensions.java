package app.melvotix;

import app.proto.Catalog;
import app.proto.Entry;
import app.proto.Group;
import app.proto.Level;
import app.proto.Option;
import app.proto.Program;
import app.proto.Ride;
import app.proto.Route;
import app.proto.Session;
import app.proto.Tag;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

/**
 * Protobuf extension fields (numbers 150-153) declared on the app's proto messages.
 */
public final class RideProtoExtensions {

    /**
     * These must be added to the registry before parsing. Otherwise the fields stay unknown and
     * the getters return defaults. Every extension declared below has to be listed here.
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
     * This is a singular int32 at field 151 on Ride, and it reads as 0 when absent. Field 151 is
     * also used on Program, which is allowed because extension numbers only need to be unique
     * within one extended message.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Ride, Integer> rideCountExtension =
            GeneratedMessageLite.newSingularGeneratedExtension(
                    Ride.getDefaultInstance(),
                    0,
                    null,
                    null,
                    151,
                    WireFormat.FieldType.INT32,
                    Integer.class);

    /**
     * This is a repeated, unpacked list of Entry messages at field 150. The same number 150 is
     * reused as the list field on each message type in this file.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Route, List<Entry>> routeListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Route.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);

    public static final GeneratedMessageLite.GeneratedExtension<Catalog, List<Entry>> trickListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Catalog.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);

    public static final GeneratedMessageLite.GeneratedExtension<Group, List<Entry>> groupListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Group.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);

    /**
     * Program carries four extensions: lists at 150, 152 and 153, and Info at 151. A new Program
     * extension needs a number none of these use.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Program, List<Entry>> programListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Program.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);


    /**
     * This is a second Entry list on Program, kept apart from the 150 list by its number 152.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Program, List<Entry>> programExtraListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Program.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    152,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);

    /**
     * This is a third Entry list on Program, at number 153.
     */
    public static final GeneratedMessageLite.GeneratedExtension<Program, List<Entry>> programLastListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Program.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    153,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);

    /**
     * This is a singular message at 151. When the field is absent it reads as the default Info
     * instance, not null.
     */
    public static final
    GeneratedMessageLite.GeneratedExtension<Program, Entry.Extra.Info> programInfoExtension =
            GeneratedMessageLite.newSingularGeneratedExtension(
                    Program.getDefaultInstance(),
                    Entry.Extra.Info.getDefaultInstance(),
                    Entry.Extra.Info.getDefaultInstance(),
                    null,
                    151,
                    WireFormat.FieldType.MESSAGE,
                    Entry.Extra.Info.class);


    public static final GeneratedMessageLite.GeneratedExtension<Session, List<Entry>> sessionListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Session.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);

    public static final GeneratedMessageLite.GeneratedExtension<Tag, List<Entry>> tagListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Tag.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);

    public static final GeneratedMessageLite.GeneratedExtension<Level, List<Entry>> levelListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Level.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);

    public static final GeneratedMessageLite.GeneratedExtension<Option, List<Entry>> optionListExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    Option.getDefaultInstance(),
                    Entry.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    Entry.class);
}
