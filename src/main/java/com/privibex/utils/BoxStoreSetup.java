/*
 * Builds the ObjectBox model for two tables, conversations and messages, and a store builder that
 * uses it. createStoreBuilder serializes the model through buildModelBytes and then registers each
 * entity's EntityInfo. The entity, property and index ids and uids set here are the same ones used
 * in _YIMTable_Conversation_ and _YIMTable_Message_, and the cursors write by those property ids.
 */
package com.privibex.utils;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * BoxStore定义
 */
public abstract class BoxStoreSetup {

    public static BoxStoreBuilder createStoreBuilder() {
        // The model bytes come first, and the entity infos then register the Java classes and
        // cursor factories against the entities defined in them.
        BoxStoreBuilder storeBuilder = new BoxStoreBuilder(buildModelBytes());
        storeBuilder.entity(_YIMTable_Conversation_.entityInfo);
        storeBuilder.entity(_YIMTable_Message_.entityInfo);
        return storeBuilder;
    }

    public static byte[] buildModelBytes() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity, index and relation entries record the highest ids used so far. Entity 2
        // is _YIMTable_Message with the same uid, index 1 is the hash index on its id property,
        // and 0 marks that no relations exist.
        modelBuilder.lastEntityId(2, 4845230491599227607L);
        modelBuilder.lastIndexId(1, 1837272119966307795L);
        modelBuilder.lastRelationId(0, 0);
        defineConversationEntity(modelBuilder);
        defineMessageEntity(modelBuilder);
        return modelBuilder.build();
    }

    public static void defineConversationEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("_YIMTable_Conversation");
        // lastPropertyId repeats the id and uid of _conversationType, the highest property id of
        // this entity.
        entityBuilder.id(1, 4701626618530225635L).lastPropertyId(7, 8112412575381983916L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // Type codes and flags must agree with the property types in _YIMTable_Conversation_. t_id
        // is the only property flagged ID, matching its isId.
        entityBuilder.property("t_id", PropertyType.Long).id(1, 413857540431785930L).flags(PropertyFlags.ID);
        // Properties stored as strings through a converter carry NON_PRIMITIVE_TYPE, while plain
        // string properties such as _from and _to do not.
        entityBuilder.property("lastMessage", PropertyType.String).id(2, 6617750743548610679L).flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("unRead", PropertyType.Int).id(3, 6227142135268838425L);
        entityBuilder.property("_from", PropertyType.String).id(4, 3595440463581355245L);
        entityBuilder.property("_to", PropertyType.String).id(5, 2007276398321359257L);
        entityBuilder.property("_time", PropertyType.Long).id(6, 700510769904913510L);
        entityBuilder.property("_conversationType", PropertyType.String).id(7, 8112412575381983916L).flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.entityDone();
    }

    public static void defineMessageEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("_YIMTable_Message");
        // Property ids run from 1 to 13, but fromInfo holds 13 and is declared between from and
        // to, so lastPropertyId names fromInfo rather than attachment.
        entityBuilder.id(2, 4845230491599227607L).lastPropertyId(13, 7136194226021479935L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("t_id", PropertyType.Long).id(1, 2506216945664708997L).flags(PropertyFlags.ID);
        // The id property carries a hash index whose id and uid equal the lastIndexId given in
        // buildModelBytes.
        entityBuilder.property("id", PropertyType.String).id(2, 2159294874540590568L).flags(PropertyFlags.INDEX_HASH).indexId(1, 1837272119966307795L);
        entityBuilder.property("content", PropertyType.String).id(3, 1398393564993857925L);
        entityBuilder.property("from", PropertyType.String).id(4, 8835391115471295116L);
        entityBuilder.property("fromInfo", PropertyType.String).id(13, 7136194226021479935L).flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("to", PropertyType.String).id(5, 7355388921102140978L);
        entityBuilder.property("conversationType", PropertyType.String).id(6, 4639271515141024729L).flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("messageType", PropertyType.String).id(7, 7009915980004701178L).flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("messageState", PropertyType.String).id(8, 3602818387356802047L).flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("time", PropertyType.Long).id(9, 6038670272536290326L);
        entityBuilder.property("localExt", PropertyType.String).id(10, 3012692969821559530L).flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        // isRevoke is the only Bool in the model, and the message cursor writes it as 1 or 0.
        entityBuilder.property("isRevoke", PropertyType.Bool).id(11, 5155364290975432843L);
        entityBuilder.property("attachment", PropertyType.String).id(12, 7961152643744532600L).flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.entityDone();
    }
}
