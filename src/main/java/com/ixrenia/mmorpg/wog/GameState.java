/*
 * Holds the client's process-wide session and interface state as a singleton reached through
 * getInstance, along with static lookup tables of camp, class, zodiac, gender, race, mode and
 * attribute labels. The private constructor builds the four chat queues, caches and lists.
 * resetAll empties session data, and resetState returns to the main menu and then swaps in a fresh
 * instance, so any reference to the old object held elsewhere stays stale. Team membership lives
 * in teamMembers as BuffEntry records, and the channel methods keep each member's on-map
 * PlayerData teamTag in step with that list by looking actors up through SceneMap. Chat input
 * forms are also built here and shown directly on the MIDlet display.
 */
package com.ixrenia.mmorpg.wog;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.BuffEntry;
import unnamed.EffectSlots;
import unnamed.GameClient;
import unnamed.GameTextTranslator;
import unnamed.InputForm;
import unnamed.ItemInfo;
import unnamed.Notifier;
import unnamed.PlayerData;
import unnamed.ScreenListener;
import unnamed.ScreenManager;
import unnamed.SceneMap;
import unnamed.SlotContainer;
import unnamed.SlotList;

public final class GameState {
   public static byte STATE_IDLE = 0;
   public static byte STATE_ACTIVE = 1;
   public GameClient gameClient;
   public String userName;
   public int sessionId = 0;
   public int serverId;
   public int roleId;
   public byte connectionType = 0;
   public String serverUrl = "http://203.0.113.10/wogsrv/wogserver";
   public String clientVersion = "1.2.0";
   public String platform = "S60V3";
   public long lastMessageId = -1;
   public String lastText = "";
   public static String channelCode = "CHANNEL.EXAMPLE";
   public PlayerData selectedPlayer = null;
   /**
    * Stays null until the first addRecentLog call creates it.
    */
   private Vector recentLogs;

   // Keeps only the ten most recent values.
   public final void addRecentLog(long value) {
      if(this.recentLogs == null) {
         this.recentLogs = new Vector();
      }

      // Values are stored as decimal strings, not as numbers.
      this.recentLogs.addElement("" + value);
      // Adding an eleventh entry drops the oldest at index 0, so the vector never holds more than
      // ten entries after a call returns.
      if(this.recentLogs.size() > 10) {
         this.recentLogs.removeElementAt(0);
      }

   }
   /**
    * Seven chat buffers that start as empty strings rather than null, so they can be concatenated
    * or compared without a null check.
    */
   public String[] chatBuffers = new String[]{"", "", "", "", "", "", ""};
	/**
	 * Each row is a label and its help text, and the row index matches the same index in
	 * optionEnabled. Both arrays have 36 entries, so adding a row here needs a default added there
	 * in the same position.
	 */
	public static final String[][] optionTable = new String[][]{{"显示其他玩家", "关闭后将不能在地图上看到其他玩家,可提高刷屏性能"}, {"显示其他玩家名称", "设置其他玩家头顶的名称是否显示，关闭后可提高刷屏性能"}, {"显示其他玩家称号", "设置其他玩家头顶的称号是否显示，关闭后可提高刷屏性能"}, {"显示其他玩家换装", "关闭后，将不再显示其他玩家的装备效果，可提高刷屏性能"}, {"显示微型地图", "关闭后，屏幕右上角的雷达将不显示，可提高刷屏性能"}, {"显示NPC名称", "设置NPC头顶的名称是否显示，关闭后可提高刷屏性能"}, {"世界频道", "关闭后，将不接受世界频道的信息，免打扰并节约流量"}, {"公会频道", "关闭后，将不接受公会频道的信息，免打扰并节约流量"}, {"系统频道", "关闭后，将不接受系统频道的信息，免打扰并节约流量"}, {"从网络下载图标", "关闭后，将启用本地默认图标，可降低流量及内存需求"}, {"从网络下载怪物动画", "关闭后，怪物将启用统一造型，可降低流量及内存需求"}, {"聊天迷你窗", "设置聊天信息是否会被其他界面遮蔽"}, {"显示怪物名称", "设置怪物头顶的名称是否显示，关闭后可提高刷屏性能"}, {"怪物显示画质", "低画质可减少内存需求，同时可降低流量"}, {"自动寻径提示", "当有任务接受或达到完成条件时，提示您自动寻径"}, {"图形资源动态释放", "关闭后，绘图性能提升，但需要更多的内存"}, {"从网络下载NPC动画", "关闭后，NPC将启用统一造型，可降低流量及内存开销"}, {"显示NPC称号", "设置NPC头顶的称号是否显示，关闭后可提高刷屏性能"}, {"显示阴影", "设置精灵脚下阴影是否显示，关闭后可提高刷屏性能"}, {"显示自己的换装", "关闭后，将不再显示自己的装备效果，可提高刷屏性能"}, {"过图资源一次读入", "开启后，过图时间增加，绘图性能提升，内存开销增加"}, {"寻径时自动使用坐骑", "开启后，在寻径启动后如果有坐骑，则会自动使用"}, {"阵营频道", "关闭后，将不接受阵营频道的信息，免打扰并节约流量"}, {"区域频道", "关闭后，将不接受区域频道的信息，免打扰并节约流量"}, {"显示其他玩家阵营", "关闭后，将不再显示其他玩家的阵营，可提高刷屏性能"}, {"NPC任务指引", "开启后，有任务的NPC获得焦点时,自动弹出对话指引"}, {"拾取白色装备", "自动挂机时，拾取白色装备"}, {"拾取绿色装备", "自动挂机时，拾取绿色装备"}, {"拾取蓝色装备", "自动挂机时，拾取蓝色装备"}, {"拾取紫色装备", "自动挂机时，拾取紫色装备"}, {"拾取黄色装备", "自动挂机时，拾取黄色装备"}, {"拾取套装材料", "自动挂机时，拾取各种套装的置换材料"}, {"拾取辅助材料", "自动挂机时，拾取打孔、祝福、灵魂、科技所需的材料"}, {"拾取各种宝石", "自动挂机时，拾取装备镶嵌与升星用的宝石"}, {"拾取消耗物品", "自动挂机时，拾取增加生命、法力与经验的物品"}, {"拾取其他物品", "自动挂机时，拾取各类宝箱、钱币、任务物品"}};
   /**
    * Default on/off values, indexed like optionTable. For example, index 1 (show other players'
    * names) starts false and index 0 (show other players) starts true.
    */
   public boolean[] optionEnabled = new boolean[]{true, false, false, true, true, false, true, true, true, true, true, false, false, true, true, false, true, false, true, true, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
   public int userId = 0;
   public String account = "";
   public String password = "";
   public boolean autoPathing = false;
   public int characterId = 0;
   public boolean sceneReady = true;
   /**
    * Three character slots that resetAll sets back to null in place, keeping the array length at
    * three.
    */
   public PlayerData[] characters = new PlayerData[3];
   public boolean visible = true;
   public long lastCharacterId = -1L;
   public int silver = 1000;
   public int retryCount = 0;
   public int currentStage = 0;
   public int frameCounter = 0;
   public int resetPhase = 0;
   public int screenWidth = 530;
   public int gridSize = 6;
   public int screenHeight = 800;
   public long activeSeq = 0L;
   public Vector mails = new Vector();
   public Vector friends = new Vector();
   public Vector blacklist = new Vector();
   public Vector mentors = new Vector();
   public String chatInput = "";
   public Vector spouses = new Vector();
   public Vector teamMembers = new Vector();
   public long activeChannel = 0L;
   public SlotList normalQueue;
   public SlotList systemQueue;
   public SlotList allianceQueue;
   public SlotList guildQueue;
   public SlotContainer channelManager;
   public EffectSlots resourceCache;
   public Hashtable nameCache;
   public Hashtable iconCache;
   public boolean connected;
   public int loadingCount;
   public long lastSaveTime;
   public String[] playerNames;
   public Vector[] queueLists;
   public short weatherType;
   public long lastLoadTime;
   public long lastSyncTime;
   public int mapWidth;
   public int mapHeight;
   public int cameraX;
   public int cameraY;
   public int zoomLevel;
   public int offsetX;
   public int scale;
   public long serverTime;
   public int portraitId;
   public int levelCap;
   public Image backgroundImage;
   public Vector eventQueue;
   public int pendingEvents;
   public int selectedSlot;
   public String sceneName;
   public Vector npcList;
   public Vector monsterList;
   public Vector itemList;
   public Vector skillList;
   public Image iconImage;
   public int selectedIndex;
   public ItemInfo mainPanel;
   public ItemInfo chatPanel;
   public ItemInfo mapPanel;
   public ItemInfo statusPanel;
   public ItemInfo bagPanel;
   public ItemInfo skillPanel;
   public Vector tradeItems;
   public boolean menuOpen;
   public long lastCommandTime;
   public String pendingCommand;
   public byte combatMode;
   public Vector friendList;
   public Vector storageSlots;
   public short minWidth;
   public short minHeight;
   public byte tradeState;
   public boolean soundEnabled;
   public boolean musicEnabled;
   public boolean vibrateEnabled;
   public int score;
   public boolean isDirty;
   public Hashtable itemCache;
   public boolean autoFight;
   public Hashtable npcCache;
   public int tempCounter;
   public static long lastSyncTimeA = 0L;
   public static long lastUpdateTime = 0L;
   /**
    * Built once at class initialisation from GameTextTranslator output. campIndex and
    * campDescription compare against these translated strings, so callers must pass the translated
    * form of a camp name.
    */
   public static String[] campNames = new String[]{GameTextTranslator.getInstance().translate("雅典"), GameTextTranslator.getInstance().translate("斯巴达"), GameTextTranslator.getInstance().translate("NEUTRAL"), GameTextTranslator.getInstance().translate("MONSTER"), GameTextTranslator.getInstance().translate("雅典NPC阵营"), GameTextTranslator.getInstance().translate("斯巴达NPC阵营")};
   /**
    * Entries line up by index with campNames, and entries 2 to 5 embed the same translated names.
    */
   private static String[] campDescriptions = new String[]{"<c=0xFFFF00>雅典娜</c>是雅典城邦的缔造者和守护神，文明与理性让这个帝国繁荣昌盛", "崇尚力量的斯巴达人受到<c=0xFFFF00>阿瑞斯</c>的庇护，依靠野蛮与杀戮雄踞一方。", "<c=0xFFFF00>" + GameTextTranslator.getInstance().translate("NEUTRAL") + ":</c>无描述", "<c=0xFFFF00>" + GameTextTranslator.getInstance().translate("MONSTER") + ":</c>无描述", "<c=0xFFFF00>" + GameTextTranslator.getInstance().translate("雅典NPC阵营") + ":</c>无描述", "<c=0xFFFF00>" + GameTextTranslator.getInstance().translate("斯巴达NPC阵营") + ":</c>无描述"};
   /**
    * The order must match classDescriptions, because classDescription uses an index found in this
    * array to read that array.
    */
   public static String[] classNames = new String[]{"魔剑士", "圣战士", "月舞者", "元素使", "暗法师", "大祭司"};
   private static String[] classDescriptions = new String[]{"<c=0x00FF00>魔剑士:</c>近战高伤害职业，以近战魔法攻击为主，生命力与伤害均不错", "<c=0x00FF00>圣战士:</c>近战高伤害职业，以物理攻击技能为主，攻击力，防御与生命均不错", "<c=0x00FF00>月舞者:</c>近战控制职业，以物理攻击和毒系控制技能为主，生命力与防御偏低但有很高的闪避能力", "<c=0x00FF00>元素使:</c>远程高伤害职业，以远程法术为主，防御与生命均不高", "<c=0x00FF00>暗法师:</c>远程控制类职业，主要以控制怪物的各种状态为主（如冰冻，减速，等等）", "<c=0x00FF00>大祭司:</c>远程治疗型职业，为其他玩家增加各种属性与治疗其他玩家，防御，伤害均不高"};
   public static String[] zodiacNames = new String[]{"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "室女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
   public static String[] genderNames = new String[]{"男", "女"};
   public static String[] raceNames = new String[]{"雅典", "斯巴达", "雅典娜", "德墨忒耳", "阿波罗", "阿瑞斯", "赫非斯托斯", "阿弗萝蒂忒", "宙斯", "命运女神"};
   public static String[] modeNames = new String[]{"和平模式", "善恶模式", "英雄模式", "组队模式", "公会模式", "结盟模式", "自由模式", "混乱模式", "灰名模式", "红名模式"};
   public static String[] attackRuleTexts = new String[]{"您无法攻击任何玩家", "您只能攻击红名和灰名玩家", "您可攻击敌对阵营的玩家", "您可攻击同队伍外的任何玩家", "您可攻击同本公会外的任何玩家", "您可攻击同盟公会外的任何玩家", "您可攻击任何玩家", "您可攻击任何玩家且不受惩罚", "其他玩家杀死您后不会受到惩罚", "您已与所有阵营为敌，杀死您的玩家会获得荣誉"};
   public static String[] attributeNames = new String[]{"当前生命", "当前法力", "生命上限", "魔法上限", "物攻", "魔攻", "护甲", "魔甲", "力量", "敏捷", "智力", "耐力", "精神", "物理攻击", "魔法攻击", "攻击命中点", "攻击闪避点", "攻击暴击点", "攻击命中率", "攻击闪避率", "攻击暴击率", "爆击伤害提高率", "爆击伤害", "最终伤害", "物理免伤率", "法术免伤率", "物理防护", "冰霜防护", "火焰防护", "暗影防护", "神圣防护", "自然防护", "全体防护", "物理伤害", "冰霜伤害", "火焰伤害", "暗影伤害", "神圣伤害", "自然伤害", "增加经验提高率", "暴击点提高率", "生命上限提高率", "法力上限提高率", "闪避点提高率", "经验", "银币", "绑定金币", "金币", "荣誉", "公会贡献", "神恩", "经验倍率", "银币倍率", "荣誉倍率", "公会贡献倍率", "神恩倍率", "物品掉落倍率", "雅典声望", "斯巴达声望", "雅典娜声望", "德墨忒耳声望", "阿波罗声望", "阿瑞斯声望", "赫非斯托斯声望", "阿弗萝蒂忒声望", "宙斯声望", "命运女神声望", "主动法术点", "天赋点", "科技点", "背包格数", "移动速度", "昏迷", "公会繁荣", "公会基金", "杀戮值", "宠物忠诚度", "冰霜特效概率", "暗影特效概率", "自然特效概率", "物理特效概率", "火焰特效概率", "神圣特效概率", "吸收伤害", "坐骑速度", "骠车生命上限", "离线摆摊符", "自动拾取符", "自动拾取卡"};
	/**
	 * Created eagerly when the class loads and replaced by resetState.
	 */
	private static GameState instance = new GameState();

	// Maps a chat channel type to its message queue.
	public final SlotList getQueue(byte channelType) {
		// Channel 0 maps to systemQueue; 1, 2, 5 and 7 share normalQueue; 3 maps to guildQueue; 4
		// maps to allianceQueue. Any other value, such as 6, returns null, so callers must check
		// the result.
		return(channelType == 0)?this.systemQueue:((channelType == 1) || (channelType == 7))?this.normalQueue:(channelType == 2)?this.normalQueue: (channelType == 5)? this.normalQueue: (channelType == 3)?this.guildQueue:(channelType == 4)?this.allianceQueue:null;
	}

	/**
	 * The order matters: the main menu is reset and the screen stack is emptied first. The current
	 * static instance then clears its own queues and caches, and the menu is pushed. Only after
	 * that is the static reference replaced, so resetAll runs on the old object and not
	 * necessarily on this one.
	 */
	public final void resetState() {
		MainMenuScreen.getInstance();
		MainMenuScreen.resetGame();
		ScreenManager.getInstance().clearAll();
		instance.resetAll();
		ScreenManager.getInstance().pushScreen(MainMenuScreen.getInstance());
		instance = new GameState();
	}

	/**
	 * Walks the whole list without stopping early, so every entry with a matching playerId is
	 * updated. If no entry matches, nothing changes. The power argument is stored as the entry's
	 * level.
	 */
	public static void updateMemberStats(int memberId, short power, int hp, int mp, int maxHp, int maxMp) {
		GameState state = instance;

		for(byte i = 0; i < state.teamMembers.size(); ++i) {
			BuffEntry entry;
			if((entry = (BuffEntry)state.teamMembers.elementAt(i)).playerId == memberId) {
				entry.level = power;
				entry.hp = hp;
				entry.mp = mp;
				entry.maxHp = maxHp;
				entry.maxMp = maxMp;
			}
		}

	}

	/**
	 * A channelId of 0 means leaving, which is handled by clearChannel. Any other id adopts the
	 * caller's vector itself as the member list, because only the reference is assigned.
	 */
	public final void enterChannel(int channelId, String teamTag, Vector members) {
		if(channelId == 0) {
			clearChannel();
		} else {
			instance.teamMembers = members;
			this.activeChannel = (long)channelId;
			PlayerData self;
			(self = (PlayerData)SceneMap.getInstance().getFocus().getHost()).teamTag = teamTag;

			// Only members currently present on the map get the new tag. Members that
			// findEntityAnywhere cannot locate are skipped without error.
			for(byte i = 0; i < instance.teamMembers.size(); ++i) {
				Actor actor;
				if((actor = SceneMap.getInstance().findEntityAnywhere(((BuffEntry)instance.teamMembers.elementAt(i)).playerId)) != null) {
					((PlayerData)actor.getHost()).teamTag = teamTag;
				}
			}

			// Add the local player to the member list.
			BuffEntry selfEntry;
			(selfEntry = new BuffEntry(BuffEntry.TYPE_MAP_UNIT)).playerId = (int)self.tile.id;
			// The self entry copies the focus player's variant as side, power as level, and
			// current and maximum hp and mp. It is marked online.
			selfEntry.side = self.variant;
			selfEntry.level = self.power;
			selfEntry.hp = self.hp;
			selfEntry.mp = self.mp;
			selfEntry.maxHp = self.maxHp;
			selfEntry.maxMp = self.maxMp;
			selfEntry.online = true;
			// The entry is appended after the tagging loop, so that loop never looks up the local
			// player. Because the list is the caller's vector, the caller also sees this extra
			// element.
			instance.teamMembers.addElement(selfEntry);
		}

	}

	/**
	 * Appends without checking for duplicates. If the actor is on the map, it takes the focus
	 * player's current teamTag, so enterChannel or setChannelName should have set that tag first.
	 */
	public static void addChannelMember(BuffEntry entry) {
		instance.teamMembers.addElement(entry);
		Actor actor;
		if((actor = SceneMap.getInstance().findEntityAnywhere(entry.playerId)) != null) {
			((PlayerData)actor.getHost()).teamTag = ((PlayerData)SceneMap.getInstance().getFocus().getHost()).teamTag;
		}

	}

	/**
	 * Membership is unchanged. Only activeChannel is set and the new tag is spread to the focus
	 * player and to every listed member found on the map.
	 */
	public final void setChannelName(int channelId, String teamTag) {
		this.activeChannel = (long)channelId;
		((PlayerData)SceneMap.getInstance().getFocus().getHost()).teamTag = teamTag;

		for(byte i = 0; i < instance.teamMembers.size(); ++i) {
			Actor actor;
			if((actor = SceneMap.getInstance().findEntityAnywhere(((BuffEntry)instance.teamMembers.elementAt(i)).playerId)) != null) {
				((PlayerData)actor.getHost()).teamTag = teamTag;
			}
		}

	}

	/**
	 * The tags are cleared before clearChannel runs because clearChannel empties the list. After
	 * it runs, no members would remain to untag.
	 */
	public final void clearChannelNames() {
		for(byte i = 0; i < instance.teamMembers.size(); ++i) {
			Actor actor;
			if((actor = SceneMap.getInstance().findEntityAnywhere(((BuffEntry)instance.teamMembers.elementAt(i)).playerId)) != null) {
				((PlayerData)actor.getHost()).teamTag = null;
			}
		}

		clearChannel();
	}

	/**
	 * Removes only the first entry whose playerId matches, then returns. For example, ids [5, 9,
	 * 9] with memberId 9 leave [5, 9]. If nothing matches, the loop runs until the index reaches
	 * the size and returns with no change.
	 */
	public static void removeChannelMember(int memberId) {
		GameState state = instance;
		byte i = 0;

		while(true) {
			if(i < state.teamMembers.size()) {
				BuffEntry entry;
				if((entry = (BuffEntry)state.teamMembers.elementAt(i)).playerId != memberId) {
					++i;
					continue;
				}

				state.teamMembers.removeElementAt(i);
				Actor actor;
				if((actor = SceneMap.getInstance().findEntityAnywhere(entry.playerId)) != null) {
					((PlayerData)actor.getHost()).teamTag = null;
				}
			}

			return;
		}
	}

	/**
	 * Empties the existing vector instead of replacing it, which also empties any caller vector
	 * adopted by enterChannel. Only the focus player's tag is cleared here; other members' tags
	 * are cleared by clearChannelNames.
	 */
	public static void clearChannel() {
		GameState state = instance;
		state.activeChannel = 0L;
		state.teamMembers.removeAllElements();
		((PlayerData)SceneMap.getInstance().getFocus().getHost()).teamTag = null;
	}

	/**
	 * Private, so instances come only from the static initialiser and resetState. Every queue,
	 * cache and list is allocated here, which is why later methods can call them without null
	 * checks.
	 */
	private GameState() {
		this.normalQueue = new SlotList((byte)0);
		this.systemQueue = new SlotList((byte)0);
		this.allianceQueue = new SlotList((byte)0);
		this.guildQueue = new SlotList((byte)0);
		this.channelManager = new SlotContainer();
		this.resourceCache = new EffectSlots();
		this.nameCache = new Hashtable();
		this.iconCache = new Hashtable();
		this.connected = false;
		this.loadingCount = 0;
		this.lastSaveTime = 0L;
		this.weatherType = 0;
		this.lastLoadTime = 0L;
		this.lastSyncTime = 0L;
		this.mapWidth = 0;
		this.mapHeight = 0;
		this.cameraX = 0;
		this.cameraY = 0;
		this.zoomLevel = 0;
		this.offsetX = 0;
		// Scale starts at 1 while the other sizes and offsets start at 0, and the minimum width
		// and height below start at 480.
		this.scale = 1;
		this.serverTime = 0L;
		this.portraitId = 0;
		this.levelCap = 0;
		this.backgroundImage = null;
		this.eventQueue = new Vector();
		this.pendingEvents = 0;
		this.selectedSlot = 0;
		this.sceneName = "";
		this.npcList = new Vector();
		this.monsterList = new Vector();
		this.itemList = new Vector();
		this.skillList = new Vector();
		this.iconImage = null;
		this.selectedIndex = 0;
		this.mainPanel = null;
		this.chatPanel = null;
		this.mapPanel = null;
		this.statusPanel = null;
		this.bagPanel = null;
		this.skillPanel = null;
		this.tradeItems = new Vector();
		this.menuOpen = false;
		this.lastCommandTime = 0L;
		this.pendingCommand = null;
		this.combatMode = 0;
		this.friendList = new Vector();
		this.storageSlots = new Vector();
		this.minWidth = 480;
		this.minHeight = 480;
		this.tradeState = 0;
		this.soundEnabled = true;
		this.musicEnabled = true;
		this.vibrateEnabled = true;
		this.score = 0;
		this.isDirty = false;
		this.itemCache = new Hashtable();
		this.autoFight = true;
		this.npcCache = new Hashtable();
		this.tempCounter = 0;
	}

	public final void resetAll() {
		this.sceneReady = true;
		this.visible = true;
		this.userId = 12;
		this.silver = 1000;
		this.retryCount = 0;
		this.resetPhase = 19;
		byte index;
		// Each queue is emptied in place; the SlotList objects themselves are kept.
		this.normalQueue.clearAll();
		this.systemQueue.clearAll();
		this.allianceQueue.clearAll();
		this.guildQueue.clearAll();
		// The old manager is updated once before it is replaced by a fresh SlotContainer.
		this.channelManager.updateAll();
		this.channelManager = new SlotContainer();
		EffectSlots oldCache = this.resourceCache;

		// Clears slots 0 through 14 of the old cache before a new EffectSlots takes its place.
		for(index = 0; index < 15; ++index) {
			oldCache.clearSlot(index);
		}

		this.resourceCache = new EffectSlots();
		this.activeChannel = 0L;
		this.teamMembers.removeAllElements();
		this.connected = false;
		this.loadingCount = 0;
		this.lastSaveTime = 0L;
		this.nameCache.clear();
		this.activeSeq = 0L;
		this.selectedPlayer = null;
		// The map focus is cleared together with selectedPlayer, so no scene code keeps the
		// previous session's actor.
		SceneMap.getInstance().setFocus((Actor)null);

		for(index = 0; index < this.characters.length; ++index) {
			this.characters[index] = null;
		}

		this.lastCommandTime = 0L;
		this.pendingCommand = null;
		this.combatMode = 0;
		this.menuOpen = false;
	}

	public final byte genderIndex(String name) {
		// Returns -1 when the name is not listed.
		return indexOf(genderNames, name);
	}

	/**
	 * Adds one to the index, so the first class gives 1 and an unlisted name gives -1 + 1 = 0.
	 */
	public final byte classIndex(String name) {
		return(byte)(indexOf(classNames, name) + 1);
	}

	/**
	 * An unlisted name yields index -1, and the array access then throws
	 * ArrayIndexOutOfBoundsException, so callers must pass a name from classNames.
	 */
	public final String classDescription(String name) {
		return classDescriptions[indexOf(classNames, name)];
	}

	/**
	 * Same rule as classDescription: the name must be one of the translated campNames, or the -1
	 * index throws.
	 */
	public final String campDescription(String name) {
		return campDescriptions[indexOf(campNames, name)];
	}

	public final byte zodiacIndex(String name) {
		return indexOf(zodiacNames, name);
	}

	public final byte campIndex(String name) {
		return indexOf(campNames, name);
	}

	/**
	 * A linear scan using equals that returns the first match. Every table element must be
	 * non-null. A null value finds nothing and returns -1, because equals(null) is false.
	 */
	private static byte indexOf(String[] values, String value) {
		for(byte i = 0; i < values.length; ++i) {
			if(values[i].equals(value)) {
				return i;
			}
		}

		return -1;
	}

	// Opens the chat form with the current channel listed first.
	public static void showChannelSelect(ScreenListener listener, int currentChannel) {
		// A single content field prefilled with Notifier's unsent text, limited to 35 characters,
		// with constraint 0.
		String[] labels = new String[]{"内容："};
		String[] defaults = new String[]{Notifier.getInstance().unsentText};
		int[] maxLengths = new int[]{35};
		int[] constraints = new int[]{0};
		InputForm form = new InputForm(GameTextTranslator.getInstance().translate("CHAT"), labels, defaults, null, maxLengths, constraints, true, listener);
		String[] channels = null;
		String[] channelNames = new String[]{"世界", "阵营", "区域", "队伍", "公会"};
		// Values -1, 0 and 6 keep the default order of world, camp, region, team and guild. Values
		// 1, 2, 4 and 5 move their channel to the front. For example, 4 gives team, world, camp,
		// region, guild, and the choice starts at index 0, so the current channel is preselected.
		if(currentChannel != -1 && currentChannel != 0 && currentChannel != 6) {
			if(currentChannel == 1) {
				channels = new String[]{channelNames[1], channelNames[0], channelNames[2], channelNames[3], channelNames[4]};
			} else if(currentChannel == 2) {
				channels = new String[]{channelNames[2], channelNames[0], channelNames[1], channelNames[3], channelNames[4]};
			} else if(currentChannel == 4) {
				channels = new String[]{channelNames[3], channelNames[0], channelNames[1], channelNames[2], channelNames[4]};
			} else if(currentChannel == 5) {
				channels = new String[]{channelNames[4], channelNames[0], channelNames[1], channelNames[2], channelNames[3]};
			}
		} else {
			channels = new String[]{channelNames[0], channelNames[1], channelNames[2], channelNames[3], channelNames[4]};
		}

		form.addChoice("选择频道", channels, null, 0);
		// Replaces the current displayable directly through the MIDlet's Display and does not push
		// a screen onto ScreenManager.
		Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
	}

	/**
	 * Builds the same chat form but offers a single private-chat choice. The target object is
	 * attached as that choice's value, so the listener receives it alongside the displayed name.
	 */
	public static void showPrivateChat(Object target, String targetName, ScreenListener listener) {
		String[] labels = new String[]{"内容："};
		String[] defaults = new String[]{Notifier.getInstance().unsentText};
		int[] maxLengths = new int[]{35};
		int[] constraints = new int[]{0};
		InputForm form = new InputForm(GameTextTranslator.getInstance().translate("CHAT"), labels, defaults, null, maxLengths, constraints, true, listener);
		String[] targetNames = new String[]{targetName};
		Object[] targets = new Object[]{target};
		form.addChoice("私聊对象", targetNames, targets, 0);
		Display.getDisplay(GameCanvas.getInstance().midlet).setCurrent(form);
	}

	public static GameState getInstance() {
		return instance;
	}

	/**
	 * Passes only when both the first and second coordinates differ by at most range, which is a
	 * square test rather than a circle. For example, (10,10) to (13,8) with range 3 gives
	 * differences 3 and 2 and returns true; with range 2 it returns false.
	 */
	public static boolean isWithinRange(short[] from, short[] to, int range) {
		return Math.abs(from[0] - to[0]) <= range && Math.abs(from[1] - to[1]) <= range;
	}
}
