/*
 * Turns one received byte buffer into a call on a packet handler. decode reads a four-byte type
 * and a second int that is discarded, then picks a new handler instance for that type from a large
 * switch. It stores the type in the handler's packetId and passes the stream on, positioned after
 * the eight header bytes; packetId is how a handler serving several types, as GroupListPacket
 * does, tells them apart. Types with no handler are dropped. Each dispatched buffer's length is
 * added to a static per-type byte tally, and any Exception or Error during decoding is swallowed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * Each instance decodes only the buffer given to its constructor; calling decode again re-reads it
 * from the start and adds its length to the tally again.
 */
public final class PacketDecoder{
    /**
     * The whole packet, including the eight header bytes; its full length is what the tally adds.
     */
    private byte[] data2;
    /**
     * Maps an Integer packet type to the Integer total of bytes seen for that type; being static,
     * the totals accumulate across every decoder instance.
     */
    private static Hashtable sizeByType = new Hashtable();
    /**
     * Wall-clock milliseconds at the first dispatched packet; 0 means no packet has been
     * dispatched yet.
     */
    private static long firstTime = 0;

    /**
     * Keeps the reference it is given; a null array makes decode return without reading or
     * counting anything.
     */
    public PacketDecoder(byte[] ary) {
        this.data2 = ary;
    }

    public final void decode() {
        if (this.data2 == null) {
            return;
        }
        // A fresh stream over the whole buffer is built on each call, so the handler starts
        // reading right after the header.
        DataInputStream ds = new DataInputStream(new ByteArrayInputStream(this.data2));
        PacketHandler ph = null;
        try {
            // A buffer shorter than eight bytes makes one of these reads throw EOFException, which
            // the catch at the end absorbs, so nothing is dispatched or counted.
            int packetType = ds.readInt();
            // The second header int is read only to move past it; its value is discarded.
            ds.readInt();
            // Case blocks that build the same class behave alike, whether written as separate
            // blocks or as grouped labels. A new handler is created for every packet, so no
            // handler state carries over from one packet to the next.
            switch (packetType) {
                // ItemDataHandler serves these three consecutive types and no others.
                case 1049857: {
                    ph = new ItemDataHandler();
                    break;
                }
                case 1050113: {
                    ph = new ItemDataHandler();
                    break;
                }
                case 1050369: {
                    ph = new ItemDataHandler();
                    break;
                }
                // ServerPacketHandler serves eight types in all: this one, 1052673, the five-label
                // group from 2177025, and 2189313.
                case 1050625: {
                    ph = new ServerPacketHandler();
                    break;
                }
                case 1050881: {
                    ph = new CharAttrPacketHandler();
                    break;
                }
                case 1052673: {
                    ph = new ServerPacketHandler();
                    break;
                }
                // GamePacketHandler2 also serves the three-label group 2179841, 2180097 and
                // 2180353.
                case 1052929: {
                    ph = new GamePacketHandler2();
                    break;
                }
                // ServerPacketDispatcher appears at eight labels: these three, 2109441, 2164993,
                // the pair 2172161 and 2172417, and 2175233.
                case 2097409: {
                    ph = new ServerPacketDispatcher();
                    break;
                }
                case 2097665: {
                    ph = new ServerPacketDispatcher();
                    break;
                }
                case 2097921: {
                    ph = new ServerPacketDispatcher();
                    break;
                }
                // ServerPacketHandler3 serves seventeen types: this pair, the four labels from
                // 2175745, 2180609, and the ten-label group from 2181121.
                case 2098177: 
                case 2098433: {
                    ph = new ServerPacketHandler3();
                    break;
                }
                case 2098689: {
                    ph = new ItemStateReader();
                    break;
                }
                case 2099201: {
                    ph = new ItemUpdatePacketHandler2();
                    break;
                }
                case 2099457: {
                    ph = new QuestAcceptHandler();
                    break;
                }
                case 2101249: {
                    ph = new ItemUpdateHandler();
                    break;
                }
                case 2101505: {
                    ph = new NpcDialogHandler();
                    break;
                }
                case 2101761: {
                    ph = new ItemUpdateHandler2();
                    break;
                }
                case 2102017: {
                    ph = new QuestUpdateHandler2();
                    break;
                }
                case 2102273: {
                    ph = new QuestPacketHandler();
                    break;
                }
                case 2102529: {
                    ph = new ItemListHandler();
                    break;
                }
                // HandlerIn serves these three consecutive types and also 2175489.
                case 2102785: {
                    ph = new HandlerIn();
                    break;
                }
                case 2103041: {
                    ph = new HandlerIn();
                    break;
                }
                case 2103297: {
                    ph = new HandlerIn();
                    break;
                }
                // SkillUpdateHandler also serves 2126593.
                case 2103553: {
                    ph = new SkillUpdateHandler();
                    break;
                }
                // PacketHandler2 serves nine types: these four, then 2124033, 2125825, 2126081,
                // 2126337 and 2173185.
                case 2105345: {
                    ph = new PacketHandler2();
                    break;
                }
                case 2105601: {
                    ph = new PacketHandler2();
                    break;
                }
                case 2105857: {
                    ph = new PacketHandler2();
                    break;
                }
                case 2106113: {
                    ph = new PacketHandler2();
                    break;
                }
                case 2106369: {
                    ph = new DropItemHandler();
                    break;
                }
                case 2106625: {
                    ph = new GatherResultParser();
                    break;
                }
                case 2106881: {
                    ph = new BattleResultHandler();
                    break;
                }
                case 2107393: {
                    ph = new TaskCompleteHandler();
                    break;
                }
                case 2107649: {
                    ph = new MaterialListReader();
                    break;
                }
                case 2109441: {
                    ph = new ServerPacketDispatcher();
                    break;
                }
                // QuestDataHandler, TaskPacket and ChatMessageHandler each serve two adjacent
                // types, grouped or in separate blocks.
                case 2109697: 
                case 2109953: {
                    ph = new QuestDataHandler();
                    break;
                }
                case 2110209: 
                case 2110465: {
                    ph = new TaskPacket();
                    break;
                }
                case 2110721: {
                    ph = new ChatMessageHandler();
                    break;
                }
                case 2110977: {
                    ph = new ChatMessageHandler();
                    break;
                }
                // ChatPacket serves four types: this one, the pair 2113793 and 2114049, and
                // 2180865.
                case 2111489: {
                    ph = new ChatPacket();
                    break;
                }
                case 2113793: 
                case 2114049: {
                    ph = new ChatPacket();
                    break;
                }
                case 2114305: {
                    ph = new RewardResultReader();
                    break;
                }
                case 2114561: {
                    ph = new ExtraInfoLoader();
                    break;
                }
                case 2114817: {
                    ph = new PlayerInfoLoader();
                    break;
                }
                case 2115329: {
                    ph = new MessageListHandler();
                    break;
                }
                case 2115585: {
                    ph = new MailPacketHandler();
                    break;
                }
                case 2115841: {
                    ph = new ItemListUpdateHandler();
                    break;
                }
                case 2117889: {
                    ph = new ChatPacketHandler();
                    break;
                }
                case 2118657: {
                    ph = new EntryListHandler();
                    break;
                }
                case 2118913: {
                    ph = new RemoveItemHandler();
                    break;
                }
                case 2119169: {
                    ph = new ItemListReader();
                    break;
                }
                // PortalDataHandler receives its type through the constructor as well as through
                // packetId; the same class is built again with 2123521 further down.
                case 2119425: {
                    ph = new PortalDataHandler(2119425);
                    break;
                }
                case 2119681: {
                    ph = new MapDataPacketHandler();
                    break;
                }
                case 2119937: {
                    ph = new SkillListPacketHandler();
                    break;
                }
                case 2121729: {
                    ph = new TeamSyncHandler();
                    break;
                }
                case 2122241: {
                    ph = new NoticeHandler();
                    break;
                }
                case 2122497: {
                    ph = new WarehouseUpdateHandler();
                    break;
                }
                // ServerPacketHandler2 serves seven types: this pair, the three labels from
                // 2162945, 2169089 and 2170881.
                case 2122753: 
                case 2123009: {
                    ph = new ServerPacketHandler2();
                    break;
                }
                case 2123521: {
                    ph = new PortalDataHandler(2123521);
                    break;
                }
                case 2123777: {
                    ph = new StatePacketHandler();
                    break;
                }
                case 2124033: {
                    ph = new PacketHandler2();
                    break;
                }
                case 2125825: {
                    ph = new PacketHandler2();
                    break;
                }
                case 2126081: {
                    ph = new PacketHandler2();
                    break;
                }
                case 2126337: {
                    ph = new PacketHandler2();
                    break;
                }
                case 2126593: {
                    ph = new SkillUpdateHandler();
                    break;
                }
                // ItemSyncHandler2 serves these three consecutive types only.
                case 2126849: {
                    ph = new ItemSyncHandler2();
                    break;
                }
                case 2127105: {
                    ph = new ItemSyncHandler2();
                    break;
                }
                case 2127361: {
                    ph = new ItemSyncHandler2();
                    break;
                }
                // No handler: this type is dropped exactly like an unknown one and is not added to
                // the tally.
                case 2128129: {
                    ph = null;
                    break;
                }
                // DiscipleMessageHandler serves five types: this one and the pairs 2167297 with
                // 2167553 and 2168321 with 2168577.
                case 2130177: {
                    ph = new DiscipleMessageHandler();
                    break;
                }
                case 2130433: {
                    ph = new RefreshHandler();
                    break;
                }
                case 2130689: {
                    ph = new ItemListPacketHandler();
                    break;
                }
                case 2130945: {
                    ph = new ItemInfoReader();
                    break;
                }
                case 2131201: {
                    ph = new EntryResetHandler();
                    break;
                }
                case 2131457: {
                    ph = new ItemRemoveHandler();
                    break;
                }
                case 2131713: {
                    ph = new ChatPacketHandler2();
                    break;
                }
                case 2132225: {
                    ph = new MemberListPacketReader();
                    break;
                }
                case 2134017: {
                    ph = new FriendRequestHandler();
                    break;
                }
                case 2134273: {
                    ph = new QuestUpdateHandler();
                    break;
                }
                // PlayerProfileHandler also serves the three-label group below and 2167041.
                case 2134785: {
                    ph = new PlayerProfileHandler();
                    break;
                }
                case 2135297: 
                case 2135553: 
                case 2135809: {
                    ph = new PlayerProfileHandler();
                    break;
                }
                case 2136065: {
                    ph = new MessageListReader();
                    break;
                }
                case 2136321: {
                    ph = new ItemSlotHandler();
                    break;
                }
                case 2162945: 
                case 2163201: 
                case 2163457: {
                    ph = new ServerPacketHandler2();
                    break;
                }
                // GamePacketHandler serves this pair and 9437697.
                case 2163713: {
                    ph = new GamePacketHandler();
                    break;
                }
                case 2163969: {
                    ph = new GamePacketHandler();
                    break;
                }
                // ServerMessageHandler serves seven types: this pair, 2171137 with 2199553, and
                // the three from 8394497.
                case 2164225: {
                    ph = new ServerMessageHandler();
                    break;
                }
                case 2164481: {
                    ph = new ServerMessageHandler();
                    break;
                }
                case 2164993: {
                    ph = new ServerPacketDispatcher();
                    break;
                }
                case 2166785: {
                    ph = new SkillListReader();
                    break;
                }
                case 2167041: {
                    ph = new PlayerProfileHandler();
                    break;
                }
                case 2167297: 
                case 2167553: {
                    ph = new DiscipleMessageHandler();
                    break;
                }
                case 2167809: {
                    ph = new ChatListPacketHandler();
                    break;
                }
                case 2168321: 
                case 2168577: {
                    ph = new DiscipleMessageHandler();
                    break;
                }
                // PacketDispatcher serves five types: this one and 9437953, 9438209, 9438465 and
                // 9439233.
                case 2168833: {
                    ph = new PacketDispatcher();
                    break;
                }
                case 2169089: {
                    ph = new ServerPacketHandler2();
                    break;
                }
                case 2170881: {
                    ph = new ServerPacketHandler2();
                    break;
                }
                case 2171137: 
                case 2199553: {
                    ph = new ServerMessageHandler();
                    break;
                }
                // Labels match by value, so 9441281 and 9441537 belong to this group despite being
                // far from its other values; ServerMessageHandler2 also serves 2187777 and
                // 2188033.
                case 2171393: 
                case 2171649: 
                case 2171905: 
                case 9441281: 
                case 9441537: {
                    ph = new ServerMessageHandler2();
                    break;
                }
                case 2172161: 
                case 2172417: {
                    ph = new ServerPacketDispatcher();
                    break;
                }
                case 2172673: 
                case 2172929: {
                    ph = new ItemUpdatePacketHandler();
                    break;
                }
                case 2173185: {
                    ph = new PacketHandler2();
                    break;
                }
                case 2175233: {
                    ph = new ServerPacketDispatcher();
                    break;
                }
                case 2175489: {
                    ph = new HandlerIn();
                    break;
                }
                case 2175745: 
                case 2176001: 
                case 2176257: 
                case 2176513: {
                    ph = new ServerPacketHandler3();
                    break;
                }
                case 2177025: 
                case 2177281: 
                case 2179073: 
                case 2179329: 
                case 2179585: {
                    ph = new ServerPacketHandler();
                    break;
                }
                case 2179841: 
                case 2180097: 
                case 2180353: {
                    ph = new GamePacketHandler2();
                    break;
                }
                case 2180609: {
                    ph = new ServerPacketHandler3();
                    break;
                }
                case 2180865: {
                    ph = new ChatPacket();
                    break;
                }
                case 2181121: 
                case 2181377: 
                case 2183425: 
                case 2183681: 
                case 2183937: 
                case 2184193: 
                case 2184961: 
                case 2185217: 
                case 2185473: 
                case 2187521: {
                    ph = new ServerPacketHandler3();
                    break;
                }
                // SceneDataReader, InventorySyncHandler, ItemSyncHandler, InventoryPacket and
                // ProfilePacketHandler below each serve only the labels of their own group.
                case 2184449: 
                case 2184705: {
                    ph = new SceneDataReader();
                    break;
                }
                case 2187777: 
                case 2188033: {
                    ph = new ServerMessageHandler2();
                    break;
                }
                case 2188289: 
                case 2188545: 
                case 2188801: 
                case 2189057: {
                    ph = new InventorySyncHandler();
                    break;
                }
                case 2189313: {
                    ph = new ServerPacketHandler();
                    break;
                }
                case 2189569: {
                    ph = new ServerNoticeHandler();
                    break;
                }
                case 2191361: {
                    ph = new ItemListHandler2();
                    break;
                }
                case 2191617: 
                case 2191873: 
                case 2192129: 
                case 2192385: 
                case 2192641: {
                    ph = new ItemSyncHandler();
                    break;
                }
                case 2192897: 
                case 2193153: 
                case 2193409: 
                case 2193665: {
                    ph = new InventoryPacket();
                    break;
                }
                case 2195457: 
                case 2195713: 
                case 2195969: 
                case 2196225: 
                case 2196481: {
                    ph = new ProfilePacketHandler();
                    break;
                }
                // GroupListPacket branches on these two packetId values: the first opens its list
                // screen, the second only reads the leading message.
                case 2196737: 
                case 2197505: {
                    ph = new GroupListPacket();
                    break;
                }
                // ServerDataHandler also serves 2200321, listed here rather than next to its
                // numeric neighbours.
                case 2196993: 
                case 2197249: 
                case 2200321: {
                    ph = new ServerDataHandler();
                    break;
                }
                case 2197761: {
                    ph = new TimedRewardHandler();
                    break;
                }
                case 2199809: 
                case 2200065: {
                    ph = new CoinPacketHandler();
                    break;
                }
                // From here up to 7348225, each group maps two or three adjacent types to one
                // class.
                case 7340289: 
                case 7340545: {
                    ph = new MapDataHandler();
                    break;
                }
                case 7340801: 
                case 7341057: {
                    ph = new PlayerDataHandler();
                    break;
                }
                case 7341313: 
                case 7341569: {
                    ph = new EquipUpdateHandler();
                    break;
                }
                // No handler: dropped and not counted, like 2128129.
                case 7341825: {
                    ph = null;
                    break;
                }
                case 7342081: 
                case 7342337: {
                    ph = new SystemMessageHandler();
                    break;
                }
                case 7344641: 
                case 7344897: {
                    ph = new GameDataPacketHandler();
                    break;
                }
                case 7345153: 
                case 7345409: 
                case 7345665: {
                    ph = new HandlerIp();
                    break;
                }
                case 7345921: 
                case 7346177: {
                    ph = new BagSyncPacketHandler();
                    break;
                }
                case 7348225: {
                    ph = new PlayerDataHandler2();
                    break;
                }
                // Types 8389377 to 8394241 each get a class that appears nowhere else in the
                // switch.
                case 8389377: {
                    ph = new PlayerStatusPacket();
                    break;
                }
                case 8389633: {
                    ph = new EntityPositionHandler();
                    break;
                }
                case 8389889: {
                    ph = new SceneObjectParser();
                    break;
                }
                case 8390145: {
                    ph = new EntityUpdateHandler();
                    break;
                }
                case 8390401: {
                    ph = new HandlerIo();
                    break;
                }
                case 8390657: {
                    ph = new ObjectUpdateReader();
                    break;
                }
                case 8390913: {
                    ph = new PositionSyncHandler();
                    break;
                }
                case 8393217: {
                    ph = new StatusUpdateHandler();
                    break;
                }
                case 8393473: {
                    ph = new QuestUpdateReader();
                    break;
                }
                case 8393729: {
                    ph = new PlayerStatsHandler();
                    break;
                }
                case 8393985: {
                    ph = new PartyRemovePacketHandler();
                    break;
                }
                case 8394241: {
                    ph = new CharacterUpdateHandler();
                    break;
                }
                case 8394497: {
                    ph = new ServerMessageHandler();
                    break;
                }
                case 8394753: {
                    ph = new ServerMessageHandler();
                    break;
                }
                case 8395009: {
                    ph = new ServerMessageHandler();
                    break;
                }
                case 9437441: {
                    ph = new ResourceLoader();
                    break;
                }
                case 9437697: {
                    ph = new GamePacketHandler();
                    break;
                }
                case 9437953: {
                    ph = new PacketDispatcher();
                    break;
                }
                case 9438209: {
                    ph = new PacketDispatcher();
                    break;
                }
                case 9438465: {
                    ph = new PacketDispatcher();
                    break;
                }
                case 9439233: {
                    ph = new PacketDispatcher();
                    break;
                }
                // Unknown types get no handler, so the buffer is ignored without error and nothing
                // is counted.
                default: {
                    ph = null;
                    break;
                }
            }
            // Counting happens before handle runs, so a packet whose handler then throws is still
            // added to the tally.
            if (ph != null) {
                // Worked example: two packets of one type, 40 then 60 bytes long, store 40 and
                // then 100.
                if ((Integer)sizeByType.get(new Integer(packetType)) == null) {
                    sizeByType.put(new Integer(packetType), new Integer(this.data2.length));
                } else {
                    sizeByType.put(new Integer(packetType), new Integer((Integer)sizeByType.get(new Integer(packetType)) + this.data2.length));
                }
                // Set once, at the first dispatched packet of any type; later packets leave it
                // unchanged.
                if (firstTime == 0) {
                    firstTime = System.currentTimeMillis();
                }
                // Must be set before handle, since a handler such as GroupListPacket reads it
                // inside handle to choose its branch.
                ph.packetId = packetType;
                ph.handle(ds);
            }
        }
        catch (Exception e) {
        }
        catch (Error e) {
        }
        // Closing comes after the catches, so it also runs when decoding or a handler failed; a
        // failure to close is ignored.
        try {
            ds.close();
        }
        catch (Exception e) {
        }
    }
}
